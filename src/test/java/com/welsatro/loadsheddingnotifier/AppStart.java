/*
 * A test entry point that starts EskomStandIn with a load-shedding status and grid status taken
 * from system properties, stores a suburb zone and a municipal zone, launches MainActivity and
 * lets every pending job run. It then walks the visible view tree, printing its texts, and draws
 * the decor view into a PNG. The drawing needs the native graphics mode and the fixed 360dp by
 * 640dp xhdpi screen set on the class.
 */
package com.welsatro.loadsheddingnotifier;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import eskomstandin.EskomStandIn;

/**
 * The README's start command: MainActivity under Robolectric with the Eskom stand-in. Stores two
 * sample zones on a first run, lets the scheduled jobs run, prints the screen's texts and writes
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    @Test
    public void start() throws Exception {
        EskomStandIn eskom = AppHarness.startEskom();
        // Overridable with -Deskom.status and -Deskom.grid; the grid value is a comma-separated
        // string, "3,0" by default.
        eskom.setStatus(System.getProperty("eskom.status", "3"));
        eskom.setGridStatus(System.getProperty("eskom.grid", "3,0"));
        Context context = RuntimeEnvironment.getApplication();
        // Written with commit, so it is in storage before MainActivity is built.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("version_code", 92).commit();
        ZoneStore.Zone suburbZone = new ZoneStore.Zone();
        suburbZone.zoneName = "Vanderbijlpark SE";
        // A suburb zone, whose suburb carries id 1001.
        suburbZone.suburb = new Suburb("Vanderbijlpark SE", "Emfuleni", "Gauteng", 1001, 1);
        ZoneStore.saveZone(context, suburbZone);
        ZoneStore.Zone municipalZone = new ZoneStore.Zone();
        municipalZone.zoneName = "City of Cape Town - Zone 1";
        municipalZone.cityName = "City of Cape Town";
        municipalZone.zone = 1;
        // A municipal zone has an empty suburb with id -1 and takes its city and zone number from
        // the Zone fields.
        municipalZone.suburb = new Suburb("", "", "", -1, 0);
        ZoneStore.saveZone(context, municipalZone);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the jobs scheduled during setup, and any they schedule, against the started server;
        // the extra idle lets the UI apply what they delivered.
        AppHarness.runPendingJobs();
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // The bitmap takes the decor view's laid-out size, which setup has already measured.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream("target/screen.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screen written to target/screen.png");
        eskom.stop();
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE)
            return;
        // Buttons and edit fields are TextViews too, so their labels print as well; empty texts
        // are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are visited in order, so the output is a depth-first listing from the root.
            for (int i = 0; i < group.getChildCount(); ++i)
                printTexts(group.getChildAt(i));
        }
    }
}
