/*
 * Loads one banner ad into an AdView it builds itself. When the user leaves the app through that
 * ad, it records a time window in the default shared preferences, and isAdSuppressed reports true
 * inside that window. scheduleRefresh adds a timed loop on the caller's thread that destroys the
 * banner and later builds a fresh one, again and again, until destroyAd cancels it.
 */
package com.welsatro.loadsheddingnotifier;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Date;
import java.util.Random;

public class BannerAdController {
    private String adUnitId;
    private AdView adView;
    private Random random = new Random();
    private Handler handler = null;
    private Runnable hideRunnable = null;
    private Runnable reloadRunnable = null;

    /**
     * Bounds in minutes for how long the banner stays suppressed; onAdLeftApplication reads them
     * only when it fires, so setDelayRange affects later clicks too.
     */
    private int minDelayMinutes = 72;
    private int maxDelayMinutes = 120;

    public BannerAdController(Activity activity, String adId) {
        this.adUnitId = adId;
        setupAdView(activity);
    }

    private void setupAdView(final Context context) {
        // Each call replaces adView with a new instance, so getAdView returns only the latest one.
        adView = new AdView(context.getApplicationContext());
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(adUnitId);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

            }

            @Override
            public void onAdLeftApplication() {
                // A maximum of zero, set through setDelayRange, turns suppression off.
                if(maxDelayMinutes == 0) return;
                // suppress the banner from five minutes from now until a random number of minutes later
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                // With the defaults, nextInt(48) + 72 gives 72 to 119 minutes.
                int hideMinutes = random.nextInt(maxDelayMinutes - minDelayMinutes) + minDelayMinutes;
                long fiveMinutesFromNow = new Date().getTime() + 5 * 60 * 1000;
                long showAgainTime = new Date().getTime() + hideMinutes * 60 * 1000;
                preferences.edit().putLong("hide_ba", fiveMinutesFromNow).commit();
                preferences.edit().putLong("show_ba", showAgainTime).commit();
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLoaded() {

            }
        });
    }

    public AdView getAdView() {
        return adView;
    }

    public void setDelayRange(int minMinutes, int maxMinutes) {
        this.minDelayMinutes = minMinutes;
        this.maxDelayMinutes = maxMinutes;
    }

    public boolean isAdSuppressed(Context activity) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        long lowerLimit = preferences.getLong("hide_ba", 0);
        long upperLimit = preferences.getLong("show_ba", 0);
        long now = new Date().getTime();
        // Both limits default to 0 when nothing has been stored, and since now is never below 0
        // the result is then false.
        return (now > lowerLimit && now < upperLimit);
    }

    public void pauseAd() {
        if (adView != null) adView.pause();
    }

    public void resumeAd() {
        if (adView != null) adView.resume();
    }

    public void destroyAd() {
        if(adView != null) {
            adView.destroy();
        }

        if(handler != null) {
            // Removing both runnables here is what stops the refresh loop started by
            // scheduleRefresh.
            handler.removeCallbacks(hideRunnable);
            handler.removeCallbacks(reloadRunnable);
        }
    }

    public void scheduleRefresh(final Context activity) {
        // The Handler binds to the calling thread's Looper, so this must run on a thread that has
        // one, such as the main thread.
        handler = new Handler();
        reloadRunnable = new Runnable() {
            @Override
            public void run() {
                setupAdView(activity);
                handler.postDelayed(hideRunnable, random.nextInt(25000) + 30000);
            }
        };

        hideRunnable = new Runnable() {
            @Override
            public void run() {
                Log.d("wordflashfree", "Destroying banner ad");
                destroyAd();
                // The reload is posted after destroyAd because destroyAd removes pending
                // reloadRunnable callbacks and would cancel it if it were posted first; the wait
                // is 15000 to 39999 ms.
                handler.postDelayed(reloadRunnable, random.nextInt(25000) + 15000);
            }
        };
        handler.postDelayed(hideRunnable, random.nextInt(25000) + 30000);
    }
}
