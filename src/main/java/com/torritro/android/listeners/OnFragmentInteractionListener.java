/*
 * Hands one integer interaction code from a fragment to its listener.
 */
package com.torritro.android.listeners;

public interface OnFragmentInteractionListener {
    void onFragmentInteraction(int interaction);
}
