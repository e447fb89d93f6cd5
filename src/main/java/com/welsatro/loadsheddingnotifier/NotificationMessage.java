/*
 * Holds one message's id, time, author and text, with every field set through the constructor and
 * left public.
 */
package com.welsatro.loadsheddingnotifier;

import java.util.Date;

/**
 * A pushed or fetched message, stored in the Tweets table.
 */
public class NotificationMessage {
    public long id;
    public Date time;
    public String author;
    public String text;

    public NotificationMessage(long id, Date time, String author, String text) {
        this.id = id;
        this.time = time;
        this.author = author;
        this.text = text;
    }
}
