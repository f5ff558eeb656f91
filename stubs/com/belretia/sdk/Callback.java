package com.belretia.sdk;

import com.belretia.sdk.response.CitrusError;

/**
 * Stand-in for the payment SDK's result callback (com.belretia.sdk.Callback). CitrusClient calls
 * exactly one of the two methods, on the main thread.
 */
public interface Callback<T> {
    void success(T t);

    void error(CitrusError error);
}
