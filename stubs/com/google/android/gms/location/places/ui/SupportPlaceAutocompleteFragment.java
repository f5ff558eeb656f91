package com.google.android.gms.location.places.ui;

import android.support.v4.app.Fragment;

/**
 * Stand-in for the embedded place search fragment
 * (com.google.android.gms.location.places.ui.SupportPlaceAutocompleteFragment). The app only
 * declares a field of this type; places are picked through PlaceAutocomplete.
 */
public class SupportPlaceAutocompleteFragment extends Fragment {
}
