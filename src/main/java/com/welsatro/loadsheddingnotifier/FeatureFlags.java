/*
 * Static switches for optional features, where each getter returns its flag only while the master
 * switch enabled is true. enabled defaults to false, so every getter reports false until it is
 * set.
 */
package com.welsatro.loadsheddingnotifier;

public class FeatureFlags {
    public static boolean enabled;
    private static boolean stageAlertsFlag = true;
    private static boolean alertsFlag = true;
    private static boolean quietTimeFlag = false;
    private static boolean dayFlag = true;
    private static boolean nightFlag = true;

    public static boolean isAlertsEnabled() {
        return enabled ? alertsFlag : false;
    }
    public static boolean isQuietTimeEnabled() { return enabled ? quietTimeFlag : false; }
    public static boolean isStageAlertsEnabled() { return enabled ? stageAlertsFlag : false; }

}
