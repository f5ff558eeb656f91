package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the push-token service base class (com.google.firebase.iid.FirebaseInstanceIdService).
 * Creating it lets FirebaseInstanceId reach this app's preferences; the host calls onTokenRefresh.
 */
public class FirebaseInstanceIdService extends Service {
    @Override
    public void onCreate() {
        super.onCreate();
        // Until this runs, getToken gives null in this stub.
        FirebaseInstanceId.attach(getApplicationContext());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Called when this install's token is new or changed; subclasses send it on.
     */
    public void onTokenRefresh() {
    }
}
