package com.torritro.android.events;

/**
 * Carries only an int that names the fragment to update.
 */
public class FragmentUpdater {

    private final int mFragment;

    public FragmentUpdater(int mFragment) {
        this.mFragment = mFragment;
    }

    public int getmFragment() {
        return mFragment;
    }
}
