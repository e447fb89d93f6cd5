/*
 * Checks that a freshly created MainActivity shows the stage saved as last_status before any job
 * runs: the stored raw value 3 appears as Stage 2, the same mapping StageStatus applies to live
 * answers.
 */
package com.welsatro.loadsheddingnotifier;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startShowsTheSavedStatus() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("last_status", 3).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView status = activity.findViewById(R.id.text_status);
        assertEquals("Current Eskom Status\nStage 2", status.getText().toString());
    }
}
