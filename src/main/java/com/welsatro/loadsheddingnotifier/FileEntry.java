/*
 * Returns false from rollForward, so a slot from a dated record never moves to a later date.
 */
package com.welsatro.loadsheddingnotifier;

/**
 * A slot read from a dated schedule record; it does not repeat.
 */
public class FileEntry extends BaseTimeslot {
    @Override
    public boolean rollForward() {
        return false;
    }
}
