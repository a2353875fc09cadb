// Stand-in for Firebase Cloud Messaging's FirebaseMessaging: keeps the set of subscribed topics in this process.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final Set<String> topics = Collections.synchronizedSet(new LinkedHashSet<String>());

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /** Null or empty topic names are ignored. */
    public void subscribeToTopic(String topic) {
        if (topic != null && !topic.isEmpty()) {
            topics.add(topic);
        }
    }

    public void unsubscribeFromTopic(String topic) {
        topics.remove(topic);
    }

    /** Stand-in only: the topics currently subscribed (a copy), for tests. */
    public Set<String> getSubscribedTopics() {
        synchronized (topics) {
            return new LinkedHashSet<>(topics);
        }
    }
}
