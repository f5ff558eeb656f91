package com.belretia.sdk.classes;

/**
 * Stand-in for the payment SDK's cash-out details (com.belretia.sdk.classes.CashoutInfo). The app
 * only passes it on to CitrusClient, which never pays out here.
 */
public class CashoutInfo {
}
