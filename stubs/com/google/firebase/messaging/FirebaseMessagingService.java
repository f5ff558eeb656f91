package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the push-message service base class
 * (com.google.firebase.messaging.FirebaseMessagingService). Nothing receives pushes here: the host
 * delivers a message by calling onMessageReceived on the created service.
 */
public class FirebaseMessagingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Called with each push message; subclasses handle it.
     */
    public void onMessageReceived(RemoteMessage message) {
    }
}
