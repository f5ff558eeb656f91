package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for the place search entry point (com.google.android.gms.location.places.ui.PlaceAutocomplete).
 * The Intent it builds opens PlaceSearchActivity, whose result getPlace and getStatus read.
 */
public class PlaceAutocomplete {
    public static final int MODE_FULLSCREEN = 1;
    /** Result code when no place matched; apart from RESULT_OK (-1) and RESULT_CANCELED (0). */
    public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER + 1;

    static final String EXTRA_NAME = "place_name";
    static final String EXTRA_LATITUDE = "place_latitude";
    static final String EXTRA_LONGITUDE = "place_longitude";
    static final String EXTRA_STATUS = "place_status";

    /**
     * The picked place from a RESULT_OK Intent, or null when it holds none.
     */
    public static Place getPlace(Context context, Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_NAME)) {
            return null;
        }
        return new Place(intent.getStringExtra(EXTRA_NAME), new LatLng(
                intent.getDoubleExtra(EXTRA_LATITUDE, 0), intent.getDoubleExtra(EXTRA_LONGITUDE, 0)));
    }

    /**
     * The status from a RESULT_ERROR Intent, or null when it holds none.
     */
    public static Status getStatus(Context context, Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_STATUS)) {
            return null;
        }
        return new Status(intent.getStringExtra(EXTRA_STATUS));
    }

    /**
     * The mode is ignored, while the real builder chooses a full-screen or overlay search from it.
     */
    public static class IntentBuilder {
        /**
         * Only MODE_FULLSCREEN is used, which is what PlaceSearchActivity shows.
         */
        public IntentBuilder(int mode) {
        }

        /**
         * Throws GooglePlayServicesNotAvailableException when PlaceSearchActivity is not in the
         * manifest, so the caller's catch handles it instead of a crash on start.
         */
        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            Intent intent = new Intent(activity, PlaceSearchActivity.class);
            if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
                throw new GooglePlayServicesNotAvailableException("PlaceSearchActivity is not declared.");
            }
            return intent;
        }
    }
}
