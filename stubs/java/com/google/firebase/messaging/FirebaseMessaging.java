// Stand-in for com.google.firebase.messaging.FirebaseMessaging (Firebase Messaging is not served): records the topics the app subscribes to.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Set;
import java.util.TreeSet;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;
    private final Set<String> topics = new TreeSet<>();

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public synchronized Task<Void> subscribeToTopic(String topic) {
        topics.add(topic);
        return Tasks.forResult(null);
    }

    // Not in the real API (the topics live on the server there): what the app subscribed to, for tests to read.
    public synchronized Set<String> getSubscribedTopics() {
        return Set.copyOf(topics);
    }
}
