/*
 * Inflates R.layout.terms and returns it unchanged; the page keeps no state, reads no data and
 * handles no input.
 */
package com.torritro.android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torritro.android.R;

/**
 * The static terms and conditions page.
 */
public class Terms extends Fragment {

    public static Terms newInstance() {
        return new Terms();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.terms, container, false);
    }
}
