/*
 * On every broadcast it checks connectivity through InternetCheckingService and posts a
 * NetworkConnectionEvent carrying true or false on the default EventBus. Subscribers to that bus
 * get the current state without registering a receiver of their own.
 */
package com.torritro.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torritro.android.events.NetworkConnectionEvent;
import com.torritro.android.service.InternetCheckingService;

import de.greenrobot.event.EventBus;

public class NetworkChangeReceiver extends BroadcastReceiver {
    private static final String TAG = NetworkChangeReceiver.class.getSimpleName();

    /**
     * Shared default bus, so only subscribers registered on EventBus.getDefault() see these
     * events.
     */
    private EventBus bus = EventBus.getDefault();

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (checkInternet(context)) {
            bus.post(new NetworkConnectionEvent(true));
        } else {
            bus.post(new NetworkConnectionEvent(false));
        }
    }

    private boolean checkInternet(Context context) {
        // A new service is built on each check, and no state is kept between broadcasts.
        InternetCheckingService serviceManager = new InternetCheckingService(context);
        //return true if network is available
        return serviceManager.isNetworkAvailable();
    }
}
