/*
 * Holds only an empty listener interface, which declares no callbacks.
 */
package com.welsatro.loadsheddingnotifier;

public class ZoneEvents {
    /**
     * Listener type held by ZoneSchedule.
     */
    public interface ZoneListener {
    }
}
