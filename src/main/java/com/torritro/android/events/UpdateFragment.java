/*
 * Bundles a support-library Fragment with its tag and a back-stack flag; all three are final
 * fields set by the constructor and only read through getters.
 */
package com.torritro.android.events;

import android.support.v4.app.Fragment;

public class UpdateFragment {

    private final Fragment fragmentInstance;
    private final String fragmentTag;
    private final boolean isAddToBackStack;

    public UpdateFragment(Fragment fragmentInstance, String fragmentTag, boolean isAddToBackStack) {
        this.fragmentInstance = fragmentInstance;
        this.fragmentTag = fragmentTag;
        this.isAddToBackStack = isAddToBackStack;
    }

    public Fragment getFragmentInstance() {
        return fragmentInstance;
    }

    public String getFragmentTag() {
        return fragmentTag;
    }

    public boolean isAddToBackStack() {
        return isAddToBackStack;
    }
}
