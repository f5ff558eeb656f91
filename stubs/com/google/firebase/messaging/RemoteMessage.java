package com.google.firebase.messaging;

import java.util.Map;

/**
 * Stand-in for a push message (com.google.firebase.messaging.RemoteMessage): who sent it and its
 * data map. The host or a test builds one and hands it to onMessageReceived.
 */
public class RemoteMessage {
    private final String from;
    private final Map<String, String> data;

    /**
     * Public here; the real class is built through RemoteMessage.Builder.
     */
    public RemoteMessage(String from, Map<String, String> data) {
        this.from = from;
        this.data = data;
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }
}
