package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;

/**
 * Stand-in for the place search screen that PlaceAutocomplete opens. The user types a place and
 * taps Search; the first of the places below whose name holds the text is returned with
 * RESULT_OK, no match gives PlaceAutocomplete.RESULT_ERROR with a status message, and Back gives
 * RESULT_CANCELED. The screen is built in code, so it needs no resources.
 */
public class PlaceSearchActivity extends Activity {
    /** The places it knows. */
    private static final Place[] PLACES = {
            new Place("Connaught Place, New Delhi", new LatLng(28.6315, 77.2167)),
            new Place("MG Road, Bengaluru", new LatLng(12.9756, 77.6066)),
            new Place("Marine Drive, Mumbai", new LatLng(18.9432, 72.8235)),
            new Place("Park Street, Kolkata", new LatLng(22.5535, 88.3525)),
            new Place("T. Nagar, Chennai", new LatLng(13.0418, 80.2341)),
    };

    private EditText queryInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        queryInput = new EditText(this);
        queryInput.setHint("Type a place");
        queryInput.setSingleLine(true);
        Button searchButton = new Button(this);
        searchButton.setText("Search");
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(queryInput.getText().toString());
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(32, 32, 32, 32);
        layout.addView(queryInput);
        layout.addView(searchButton);
        setContentView(layout);
    }

    /**
     * Finishes with the first place whose name contains the query (ignoring case), or an error.
     */
    private void search(String query) {
        String wanted = query.trim().toLowerCase(Locale.ROOT);
        Intent result = new Intent();
        if (!wanted.isEmpty()) {
            // Only these fixed places match, unlike the real picker, which queries the Places
            // service.
            for (Place place : PLACES) {
                String name = place.getName().toString();
                if (name.toLowerCase(Locale.ROOT).contains(wanted)) {
                    result.putExtra(PlaceAutocomplete.EXTRA_NAME, name);
                    result.putExtra(PlaceAutocomplete.EXTRA_LATITUDE, place.getLatLng().latitude);
                    result.putExtra(PlaceAutocomplete.EXTRA_LONGITUDE, place.getLatLng().longitude);
                    setResult(RESULT_OK, result);
                    finish();
                    return;
                }
            }
        }
        result.putExtra(PlaceAutocomplete.EXTRA_STATUS, "No place matches \"" + query.trim() + "\".");
        setResult(PlaceAutocomplete.RESULT_ERROR, result);
        finish();
    }
}
