/*
 * Holds one flag, fixed at construction, saying whether to show the loader.
 */
package com.torritro.android.events;

public class LoadProgressEvent {

    private boolean showLoader;

    public LoadProgressEvent(boolean showLoader) {
        this.showLoader = showLoader;
    }

    public boolean isShowLoader() {
        return showLoader;
    }

}
