package com.belretia.sdk;

/**
 * Stand-in for the payment SDK's environment choice (com.belretia.sdk.Environment), passed to
 * CitrusClient.init.
 */
public enum Environment {
    SANDBOX, PRODUCTION
}
