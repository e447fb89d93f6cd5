/*
 * Robolectric tests of the banner ad and the purchase screen. MainActivity's AdView must follow
 * the activity's pause, resume and destroy. A BannerAdController records a hide/show window in the
 * "hide_ba" and "show_ba" preferences when its ad leaves the app, and it treats the ad as
 * suppressed only strictly between those times. The purchase fragment and BillingHelper's SKU
 * query are checked for their fixed answers. All tests share the application's default
 * SharedPreferences.
 */
package com.welsatro.loadsheddingnotifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.ads.AdView;
import com.welsatro.loadsheddingnotifier.ui.iappurchase.IapPurchaseFragment;
import com.welsatro.loadsheddingnotifier.ui.iappurchase.IapPurchaseViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Issue 11: the ad banner, the purchase screen and the billing query on their unpaid stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class BannerAdTest {
    /**
     * One hour in milliseconds, 3,600,000, used to place windows well away from now.
     */
    private static final long HOUR = 3600 * 1000L;
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    private ActivityController<MainActivity> startMain() {
        // Committed before each MainActivity is built and taken through setup to resume.
        prefs.edit().putInt("version_code", 92).commit();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * Finds the AdView among the direct children of R.id.layout_main, or returns null when no
     * banner was added.
     */
    private static AdView banner(Activity activity) {
        ViewGroup main = activity.findViewById(R.id.layout_main);
        for (int i = 0; i < main.getChildCount(); ++i)
            if (main.getChildAt(i) instanceof AdView)
                return (AdView) main.getChildAt(i);
        return null;
    }

    @Test
    public void mainActivityShowsTheBannerWhichFollowsPauseResumeAndDestroy() {
        // Runs with alerts off, the default this test asserts first.
        assertFalse(FeatureFlags.isAlertsEnabled());
        ActivityController<MainActivity> controller = startMain();
        AdView ad = banner(controller.get());
        assertNotNull(ad);
        controller.pause();
        assertTrue(ad.isPaused());
        controller.resume();
        assertFalse(ad.isPaused());
        // The lifecycle requires pause and stop before destroy; only the destroyed state is
        // asserted.
        controller.pause().stop().destroy();
        assertTrue(ad.isDestroyed());
    }

    @Test
    public void leavingThroughMainActivitysBannerStoresNothing() {
        AdView ad = banner(startMain().get());
        ad.getAdListener().onAdLeftApplication();
        // MainActivity's listener writes neither key, so a second start still adds the banner.
        assertFalse(prefs.contains("hide_ba") || prefs.contains("show_ba"));
        assertNotNull(banner(startMain().get()));
    }

    @Test
    public void leavingThroughADefaultBannerSuppressesItFor72To119Minutes() {
        // A plain Activity with a controller built directly, so the controller's default listener
        // is the one invoked.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BannerAdController controller = new BannerAdController(activity, "unit");
        long before = System.currentTimeMillis();
        controller.getAdView().getAdListener().onAdLeftApplication();
        long after = System.currentTimeMillis();
        long hide = prefs.getLong("hide_ba", 0), show = prefs.getLong("show_ba", 0);
        // before and after bracket the call, so the stored times are checked as ranges: hide must
        // be 5 minutes after the call, and show between 72 and 119 minutes after it.
        assertTrue(hide >= before + 5 * 60000 && hide <= after + 5 * 60000);
        assertTrue(show >= before + 72 * 60000 && show <= after + 119 * 60000);
        // Right after leaving, now is still before hide_ba, so the ad is not yet suppressed.
        assertFalse(controller.isAdSuppressed(activity));
    }

    @Test
    public void adIsSuppressedOnlyStrictlyInsideTheWindow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BannerAdController controller = new BannerAdController(activity, "unit");
        assertFalse(controller.isAdSuppressed(activity));
        long now = System.currentTimeMillis();
        // Windows given as {hide, show}: one around now, one wholly ahead, one wholly behind and
        // one inverted; only the first contains now.
        long[][] windows = {{now - 60000, now + 60000}, {now + 60000, now + HOUR}, {now - HOUR, now - 60000}, {now + HOUR, now - HOUR}};
        boolean[] suppressed = {true, false, false, false};
        for (int i = 0; i < windows.length; ++i) {
            prefs.edit().putLong("hide_ba", windows[i][0]).putLong("show_ba", windows[i][1]).commit();
            assertEquals(suppressed[i], controller.isAdSuppressed(activity));
        }
        // A window around now is stored, so MainActivity then adds no banner at all.
        prefs.edit().putLong("hide_ba", now - 60000).putLong("show_ba", now + HOUR).commit();
        assertNull(banner(startMain().get()));
    }

    @Test
    public void purchaseScreenOpensInAnActivityWithItsViewModel() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        IapPurchaseFragment fragment = IapPurchaseFragment.newInstance();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // The title is the first child of the fragment's root view.
        TextView title = (TextView) ((ViewGroup) fragment.getView()).getChildAt(0);
        assertEquals("Remove ads", title.getText().toString());
        IapPurchaseViewModel model = ReflectionHelpers.getField(fragment, "mViewModel");
        // ViewModelProviders returns the instance it already holds for the fragment, so sameness
        // shows that the field came from that provider.
        assertSame(ViewModelProviders.of(fragment).get(IapPurchaseViewModel.class), model);
    }

    @Test
    public void querySkuDetailsPassesTheUnpaidAnswerToTheListener() {
        final List<Object> answer = new ArrayList<>();
        new BillingHelper(RuntimeEnvironment.getApplication()).querySkuDetails(new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                answer.add(responseCode);
                answer.add(skuDetailsList);
            }
        });
        // Response code 0 with an empty list; the listener must have run before querySkuDetails
        // returned, since the answer is read straight after the call.
        assertEquals(0, answer.get(0));
        assertTrue(((List<?>) answer.get(1)).isEmpty());
    }
}
