package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the push-token provider (com.google.firebase.iid.FirebaseInstanceId). This install's
 * token is a random UUID made on first use and kept in the app's SharedPreferences.
 */
public class FirebaseInstanceId {
    private static final String PREFERENCES = "firebase_instance_id";
    private static final String TOKEN = "token";
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private static Context context;

    private FirebaseInstanceId() {
    }

    static void attach(Context applicationContext) {
        context = applicationContext;
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * The token, or null before a FirebaseInstanceIdService was created (no context yet).
     */
    public synchronized String getToken() {
        if (context == null) {
            return null;
        }
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String token = preferences.getString(TOKEN, null);
        if (token == null) {
            // A local random UUID, unlike the real token, which Firebase servers issue.
            token = UUID.randomUUID().toString();
            preferences.edit().putString(TOKEN, token).apply();
        }
        return token;
    }
}
