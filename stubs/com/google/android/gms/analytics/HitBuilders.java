package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the analytics hit builders (com.google.android.gms.analytics.HitBuilders). Only the
 * screen-view hit is used.
 */
public class HitBuilders {
    public static class ScreenViewBuilder {
        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<String, String>();
            // The real builder keys the hit type as "&t", not "hitType".
            hit.put("hitType", "screenview");
            return hit;
        }
    }
}
