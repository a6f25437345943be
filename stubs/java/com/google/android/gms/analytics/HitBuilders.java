// Stand-in for Google Analytics' HitBuilders (play-services-analytics is not served here, and
// analytics is a service that is not rebuilt): a screen-view hit as the map of parameters it
// builds.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class ScreenViewBuilder {

        private final Map<String, String> params = new HashMap<>();

        public ScreenViewBuilder() {
            params.put("&t", "screenview");
        }

        public Map<String, String> build() {
            return new HashMap<>(params);
        }
    }
}
