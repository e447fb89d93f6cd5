/*
 * Reads every stored message from DatabaseHelper into a list and shows it through TweetAdapter in
 * a ListView that fills the content view. super.onCreate comes first so that ThemedActivity's
 * theme is set before any view is built.
 */
package com.welsatro.loadsheddingnotifier;

import android.os.Bundle;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the stored messages, newest first.
 */
public class TwitterActivity extends ThemedActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<NotificationMessage> messages = new ArrayList<>();
        new DatabaseHelper(this).loadTweets(messages);
        ListView list = new ListView(this);
        list.setAdapter(new TweetAdapter(this, messages));
        setContentView(list);
    }
}
