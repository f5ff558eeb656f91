/*
 * Handles each queued intent on the IntentService worker thread by reading a Location from an
 * intent extra and storing its latitude and longitude through Helpers. A city and location lookup
 * is requested only while Helpers has no stored user location. A missing location is logged and
 * passed to deliverResultToReceiver with the failure code. An IllegalArgumentException during
 * storage or lookup is logged and dropped.
 */
package com.torritro.android.service;

import android.app.IntentService;
import android.content.Intent;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.torritro.android.R;
import com.torritro.android.helpers.Helpers;
import com.torritro.android.utils.AppUtils;

import java.util.Locale;

public class FetchAddressIntentService extends IntentService {

	private static final String TAG = "FetchAddressIS";
	public FetchAddressIntentService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.v(TAG, "entered onhandleintent");
		Location location = intent.getParcelableExtra("com.appslabz.app.LOCATION_DATA_EXTRA");

		// Without a location extra, nothing is stored.
		if (location == null) {
			String msg = getString(R.string.no_location_data_provided);
			Log.wtf(TAG, msg);
			deliverResultToReceiver(AppUtils.FAILURE_RESULT, msg);

		}else {

			Geocoder geocoder = new Geocoder(this, Locale.getDefault());
			try{
				Log.i(TAG, getString(R.string.address_found)+"Latitude: "+location.getLatitude()+"Longitude:"+location.getLongitude());
				Helpers.updateAndStoreLatitude(location.getLatitude());
				Helpers.updateAndStoreLongitude(location.getLongitude());
				// Once a user location exists, later fixes only update the stored coordinates.
				if(Helpers.getUserLocation()==null){	
					Helpers.getCityAndLocation(location.getLatitude(), location.getLongitude());
				}
			} catch (IllegalArgumentException illegalArgumentException) {
				String msg = getString(R.string.invalid_lat_long_used);
				Log.e(TAG, msg, illegalArgumentException );
			}

		}

	}


	private void deliverResultToReceiver(int resultCode, String message) {
		Bundle bundle = new Bundle();
		bundle.putString("com.appslabz.app.RESULT_DATA_KEY", message);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}


}
