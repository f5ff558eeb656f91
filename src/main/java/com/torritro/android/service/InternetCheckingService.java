/*
 * Reports whether the device has a connected active network, using the wrapped Context to get the
 * connectivity service.
 */
package com.torritro.android.service;

import android.content.Context;
import android.content.ContextWrapper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class InternetCheckingService extends ContextWrapper{

	public InternetCheckingService(Context base) {
		super(base);
	}
	
	public boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    // When there is no active network the call returns null, which counts as unavailable.
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
}
