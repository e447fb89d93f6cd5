/*
 * Exercises the app's Eskom status flow under Robolectric. A local EskomStandIn server supplies
 * stage and grid answers, AppHarness runs the queued background jobs, and the tests then read the
 * status text, colour, background and bar image off MainActivity. StageStatus and StatusWindow are
 * also tested directly for their parsing and display rules. MainActivity keeps status and
 * gridStatus in static fields, so the @After hook resets them and stops the server to keep one
 * test's state out of the next.
 */
package com.welsatro.loadsheddingnotifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import eskomstandin.EskomStandIn;

@RunWith(RobolectricTestRunner.class)
public class EskomStatusTest {
    /**
     * Server started by a test, or null when the test needs none; reset checks for null before
     * stopping it.
     */
    private EskomStandIn eskom;

    @After
    public void reset() {
        if (eskom != null)
            eskom.stop();
        // MainActivity.status and gridStatus are static and outlive the activity, so replacing
        // them keeps a stage from one test showing up in another.
        MainActivity.status = new StageStatus();
        MainActivity.gridStatus = new StatusWindow();
    }

    private MainActivity start() {
        // Storing version_code 92 before the activity starts marks this version as already seen,
        // so no What's New dialog opens over the screen under test.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("version_code", 92).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static int bars(MainActivity activity) {
        // Reads back the drawable resource id the bars ImageView was built from, so tests compare
        // ids rather than images.
        return shadowOf(((ImageView) activity.findViewById(R.id.img_bars)).getDrawable()).getCreatedFromResId();
    }

    private static String refresh(MainActivity activity) {
        // Clicking refresh only queues the status job; running the pending jobs makes the text
        // read afterwards reflect the server's current answer.
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        AppHarness.runPendingJobs();
        return ((TextView) activity.findViewById(R.id.text_status)).getText().toString();
    }

    @Test
    public void statusJobShowsStageBarsAndErrors() throws Exception {
        eskom = AppHarness.startEskom();
        // A raw answer of 3 is shown as Stage 2, because StageStatus displays the stored raw value
        // minus one, as stageStatusRules traces.
        eskom.setStatus("3");
        // The first field of the grid answer, 3, selects ic_bars_3.
        eskom.setGridStatus("3,0");
        MainActivity activity = start();
        AppHarness.runPendingJobs();
        TextView text = activity.findViewById(R.id.text_status);
        assertEquals("Current Eskom Status\nStage 2", text.getText().toString());
        assertEquals(activity.getResources().getColor(R.color.stage2), text.getCurrentTextColor());
        assertEquals(R.drawable.status_background_stage2, shadowOf(text.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.ic_bars_3, bars(activity));
        // The raw value 3, not the displayed stage, is persisted as last_status.
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(activity).getInt("last_status", 0));

        eskom.setStatus("1");
        assertEquals("Current Eskom Status\nNot load shedding", refresh(activity));
        // A non-numeric body keeps the last good stage and only adds the Response error suffix,
        // and last_status stays at the raw 1.
        eskom.setStatus("<html>busy</html>");
        assertEquals("Current Eskom Status\nNot load shedding (Response error)", refresh(activity));
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(activity).getInt("last_status", 0));
        // Once the server is stopped, the next refresh cannot connect, so the same last stage is
        // shown with a Connection error suffix.
        eskom.stop();
        assertEquals("Current Eskom Status\nNot load shedding (Connection error)", refresh(activity));
    }

    @Test
    public void stageStatusRules() {
        // parseStage is pinned by examples rather than a formula: "3" yields 4, "12" yields 2,
        // "Stage 8" yields 9, and both "0" and empty text yield -1.
        assertEquals(4, StageStatus.parseStage("3"));
        assertEquals(2, StageStatus.parseStage("12"));
        assertEquals(9, StageStatus.parseStage("Stage 8"));
        assertEquals(-1, StageStatus.parseStage("0"));
        assertEquals(-1, StageStatus.parseStage(""));

        StageStatus status = new StageStatus();
        assertEquals("Unknown", status.toString());
        // setStage returns true only when the stored stage changes, so repeating 3 returns false.
        assertTrue(status.setStage(3));
        assertFalse(status.setStage(3));
        assertEquals("Stage 2", status.toString());
        // -1 and the out-of-range 10 are not stored: the previous stage stays and toString gains a
        // Connection error or a Response error suffix respectively.
        assertFalse(status.setStage(-1));
        assertEquals("Stage 2 (Connection error)", status.toString());
        assertFalse(status.setStage(10));
        assertEquals("Stage 2 (Response error)", status.toString());
        // 0 is rejected as well, and stage keeps the raw 3.
        assertFalse(status.setStage(0));
        assertEquals(3, status.stage);
        // Raw 9 is accepted and shown as Stage 8, and raw 1 means not load shedding, with its own
        // normal colour and background.
        assertTrue(status.setStage(9));
        assertEquals("Stage 8", status.toString());
        assertTrue(status.setStage(1));
        assertEquals("Not load shedding", status.toString());
        assertEquals(R.color.normal, status.getColorRes());
        assertEquals(R.drawable.status_background_normal, status.getBackgroundRes());
        // getColor returns the ARGB value itself, while getColorRes returns the resource id.
        assertEquals(0xff22aa22, status.getColor());

        Resources res = RuntimeEnvironment.getApplication().getResources();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        int[] colors = { 0xffeda02f, 0xffbd0f0f, 0xff303030, 0xff000000, 0xff000000, 0xff000000, 0xff000000, 0xff000000 };
        // Raw n+1 shows Stage n. The ids are looked up by name, so each stage needs a stageN
        // colour and a status_background_stageN drawable, and the expected ARGB values for stages
        // 4 to 8 are identical.
        for (int n = 1; n <= 8; ++n) {
            status.setStage(n + 1);
            assertEquals("Stage " + n, status.toString());
            assertEquals(res.getIdentifier("stage" + n, "color", pkg), status.getColorRes());
            assertEquals(res.getIdentifier("status_background_stage" + n, "drawable", pkg), status.getBackgroundRes());
            assertEquals(colors[n - 1], status.getColor());
        }
    }

    @Test
    public void gridStatusParseAndBars() {
        StatusWindow window = new StatusWindow();
        // Spaces after the comma are tolerated.
        window.parse("4, 2");
        assertEquals(4, window.stage);
        assertEquals(2, window.second);
        // Input that does not parse, here with a non-numeric first field and three fields, resets
        // both fields to 0 rather than keeping the old values.
        window.parse("x,3,1");
        assertEquals(0, window.stage);
        assertEquals(0, window.second);

        MainActivity activity = start();
        // Expected images pair with grids by index. First fields 0 to 4 pick the matching image, 5
        // falls outside that range and shows ic_bars_0, and in these cases the second field does
        // not change the image.
        int[] bars = { R.drawable.ic_bars_0, R.drawable.ic_bars_1, R.drawable.ic_bars_2, R.drawable.ic_bars_3, R.drawable.ic_bars_4, R.drawable.ic_bars_0, R.drawable.ic_bars_2 };
        String[] grids = { "0,0", "1,0", "2,0", "3,1", "4,0", "5,0", "2,3" };
        for (int i = 0; i < grids.length; ++i) {
            // Results reach MainActivity through the STATUS_CHANGED broadcast, and idling the main
            // looper delivers it before the image is read.
            activity.sendBroadcast(new Intent("STATUS_CHANGED").putExtra("STAGE_NUMBER", 3).putExtra("GRID_STATUS", grids[i]));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(grids[i], bars[i], bars(activity));
        }
        // An answer without a grid status keeps the bars.
        activity.sendBroadcast(new Intent("STATUS_CHANGED").putExtra("STAGE_NUMBER", 3));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.ic_bars_2, bars(activity));
        // second still holds 3 from the earlier "2,3" broadcast, which shows that the missing
        // extra left the whole window untouched.
        assertEquals(3, MainActivity.gridStatus.second);
    }
}
