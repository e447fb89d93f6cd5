/*
 * Robolectric tests of push message handling and the tweet store. push writes the
 * "twitter_notifications" level into default preferences and hands a RemoteMessage straight to
 * LoadSheddingFirebaseMessagingService.onMessageReceived. The tests then read the shadow
 * NotificationManager for what was shown and storedIds for what DatabaseHelper kept. Further tests
 * check DatabaseHelper pruning and latest id, the topic subscription job, and the job that fetches
 * tweets from EskomStandIn. setUp cancels every job first, so no test sees requests scheduled by
 * another.
 */
package com.welsatro.loadsheddingnotifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.welsatro.loadsheddingnotifier.notifications.LoadSheddingFirebaseMessagingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import eskomstandin.EskomStandIn;

@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {
    private Context context;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The shadow records every posted notification keyed by its id, which is how tests find a
        // message's notification by its notificationId.
        notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        // JobManager.instance() is a process-wide singleton, so requests left by an earlier test
        // are cancelled here.
        JobManager.instance().cancelAll();
    }

    /** Delivers a data message (title may be null) at the given "twitter_notifications" level, with a notification part on channel when that is set. */
    private void push(String level, long id, String title, String body, String channel) {
        // commit() writes synchronously, so the service reads the new level when onMessageReceived
        // runs a few lines later.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("twitter_notifications", level).commit();
        Map<String, String> data = new HashMap<>();
        data.put("notificationId", String.valueOf(id));
        if (title != null)
            data.put("title", title);
        // With a channel, the body travels in the notification part under the title "Eskom";
        // without one, it goes in the data map instead.
        RemoteMessage.Notification part = channel == null ? null : new RemoteMessage.Notification("Eskom", body, channel);
        if (part == null)
            data.put("body", body);
        // The service is created by Robolectric and called directly, so the message is fully
        // handled before push returns.
        Robolectric.setupService(LoadSheddingFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data, part));
    }

    /**
     * Ids come in the order loadTweets gives; the tests expect newest, highest id first.
     */
    private List<Long> storedIds() {
        List<NotificationMessage> tweets = new ArrayList<>();
        new DatabaseHelper(context).loadTweets(tweets);
        List<Long> ids = new ArrayList<>();
        for (NotificationMessage tweet : tweets)
            ids.add(tweet.id);
        return ids;
    }

    @Test
    public void pushedMessageIsShownStoredAndOpensTheList() {
        push("2", 7, "Eskom", "Stage 2 load shedding from 18:00", null);
        Notification n = notifications.getNotification(7);
        assertEquals(1, notifications.size());
        assertEquals("Stage 2 load shedding from 18:00", n.extras.getString(Notification.EXTRA_TEXT));
        // getSavedIntent unwraps the Intent held inside the notification's PendingIntent, which is
        // what a tap would deliver.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        // MainActivity is started with the tap Intent and is expected to forward to
        // TwitterActivity at once.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, tap).setup();
        MainActivity main = controller.get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(TwitterActivity.class.getName(), next.getComponent().getClassName());
        TwitterActivity list = Robolectric.buildActivity(TwitterActivity.class, next).setup().get();
        ListView view = (ListView) shadowOf(list).getContentView();
        // The list holds exactly the one message stored by push.
        assertEquals(1, view.getCount());
        TextView text = view.getAdapter().getView(0, null, view).findViewById(R.id.textTweetText);
        assertEquals("Stage 2 load shedding from 18:00", text.getText().toString());
        // Back from the list resumes MainActivity, which does not open the list again.
        controller.pause().resume();
        // null means no activity was started on resume.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void channelAndLevelRules() {
        // LOADSHEDDING_OUTLOOK: an outlook shows, a plain load-shedding message is only stored.
        push("1", 1, "Eskom", "Load shedding prognosis for the week", null);
        push("1", 2, "Eskom", "Load shedding has been suspended", null);
        // NONE stores only; another channel is dropped; no title stores only.
        push("0", 3, "Eskom", "Load shedding prognosis for the week", null);
        push("3", 4, null, "Power system update", "other_channel");
        push("2", 5, null, "Load shedding has been suspended", null);
        // A general message shows only at ALL.
        push("2", 6, "Eskom", "Power system update", null);
        push("3", 8, "Eskom", "Power system update", null);
        // Traced: only id 1 (outlook at level 1) and id 8 (general at level 3) are shown. Ids 2,
        // 3, 5 and 6 are stored only. Id 4, on another channel, is neither shown nor stored, so it
        // is absent below.
        assertEquals(2, notifications.size());
        assertTrue(notifications.getNotification(1) != null && notifications.getNotification(8) != null);
        assertEquals(Arrays.asList(8L, 6L, 5L, 3L, 2L, 1L), storedIds());
    }

    @Test
    public void tweetPruningAndLatestId() {
        DatabaseHelper db = new DatabaseHelper(context);
        // With no stored tweets for the account, getLatestTweetId answers 1.
        assertEquals(1, db.getLatestTweetId("Eskom_SA"));
        // 8 * 86400000 ms is eight days; after these inserts this row is gone while the
        // six-day-old one stays, so the cut lies between six and eight days.
        db.insertTweet(new NotificationMessage(50, new Date(System.currentTimeMillis() - 8 * 86400000L), "Eskom_SA", "old"));
        db.insertTweet(new NotificationMessage(40, new Date(System.currentTimeMillis() - 6 * 86400000L), "Eskom_SA", "recent"));
        db.insertTweet(new NotificationMessage(60, new Date(), "Other", "other"));
        // The answer is 40 and not 50, since 50 was pruned; 60 belongs to another account and does
        // not count.
        assertEquals(40, db.getLatestTweetId("Eskom_SA"));
        assertEquals(Arrays.asList(60L, 40L), storedIds());
    }

    @Test
    public void subscriptionJobSubscribesTheThreeTopics() throws Exception {
        // FirebaseMessaging.getInstance() is shared by all tests, so its private topics set is
        // cleared by reflection to drop earlier subscriptions.
        Field topics = FirebaseMessaging.class.getDeclaredField("topics");
        topics.setAccessible(true);
        ((Set<?>) topics.get(FirebaseMessaging.getInstance())).clear();
        TwitterNotificationJob.scheduleWorker();
        // scheduleWorker only schedules; runPendingJobs runs the job so the subscriptions happen
        // before the check.
        AppHarness.runPendingJobs();
        assertEquals(new HashSet<>(Arrays.asList("twitter_load_shedding_outlook", "twitter_load_shedding", "twitter_general")),
                FirebaseMessaging.getInstance().getSubscribedTopics());
    }

    @Test
    public void tweetsJobStoresOnlyNewerMessages() throws Exception {
        EskomStandIn eskom = AppHarness.startEskom();
        try {
            // Id 103 is stored first so the job has a latest id to compare against.
            new DatabaseHelper(context).insertTweet(new NotificationMessage(103, new Date(), "Eskom_SA", "stored"));
            new JobRequest.Builder("GET_ESKOM_TWEETS_WORKER").startNow().build().schedule();
            AppHarness.runPendingJobs();
            // Only 104 and 105 are added, and 103 is not duplicated.
            assertEquals(Arrays.asList(105L, 104L, 103L), storedIds());
        } finally {
            // Stopped in finally so a failed assertion does not leave it running for later tests.
            eskom.stop();
        }
    }
}
