// Stand-in for Firebase Cloud Messaging's FirebaseMessaging: not the real SDK; topic subscriptions are only recorded in memory.
package com.google.firebase.messaging;

import java.util.HashSet;
import java.util.Set;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final Set<String> topics = new HashSet<>();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public synchronized void subscribeToTopic(String topic) {
        topics.add(topic);
    }

    /** A copy of the topics subscribed so far (for tests). */
    public synchronized Set<String> getSubscribedTopics() {
        return new HashSet<>(topics);
    }
}
