/*
 * Wraps one connectivity flag, set by the constructor and read back through isConnected.
 */
package com.torritro.android.events;

public class NetworkConnectionEvent {

    boolean isConnected;

    public NetworkConnectionEvent(boolean isConnected) {
        this.isConnected = isConnected;
    }

    public boolean isConnected() {
        return isConnected;
    }
}
