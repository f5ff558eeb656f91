package com.torritro.android.helpers;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import de.greenrobot.event.EventBus;

/**
 * Application singleton. Holds the application context, the shared Volley request queue and the
 * analytics tracker. It must be named in the manifest, since activities cast getApplication() to it.
 */
public class App extends Application {

    public static final String TAG = App.class.getSimpleName();

    /**
     * Analytics property the default tracker reports to.
     */
    private static final String TRACKING_ID = "UA-00000000-1";

    private static App mInstance;
    private RequestQueue mRequestQueue;
    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first thing, before any other code can run; until this line getInstance() and
        // getContext() return null.
        mInstance = this;
    }

    public static synchronized App getInstance() {
        return mInstance;
    }

    /**
     * The application context, set in onCreate; it is null before the application is created.
     */
    public static Context getContext() {
        return mInstance == null ? null : mInstance.getApplicationContext();
    }

    /**
     * Returns the default bus itself, so events posted here reach subscribers registered on
     * EventBus.getDefault().
     */
    public static EventBus getEventBus() {
        return EventBus.getDefault();
    }

    /**
     * Created on first use and reused afterwards; it keeps Volley's disk cache.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // Built on the application context, so the queue never holds on to an activity.
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    /**
     * Adds the request under the given tag, or under TAG when the tag is empty.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // The tag groups requests so they can be cancelled together with cancelAll(tag). A null or
        // empty tag falls back to TAG, joining the untagged group.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    /**
     * Created on first use and reused afterwards.
     */
    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(TRACKING_ID);
        }
        return mTracker;
    }
}
