// Stand-in for Google Mobile Ads' MobileAds: not the real SDK; only remembers that initialize was called.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private static boolean initialized = false;

    private MobileAds() {
    }

    public static synchronized void initialize(Context context, String applicationId) {
        initialized = true;
    }

    /** Whether initialize has been called in this process (for tests). */
    public static synchronized boolean isInitialized() {
        return initialized;
    }
}
