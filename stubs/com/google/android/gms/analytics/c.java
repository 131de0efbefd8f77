// Stand-in for Google Analytics' HitBuilders (obfuscated name c; play-services-analytics is not served
// here).
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class c {

    /** EventBuilder: the parameters of one event hit */
    public static class a_2 {

        private final Map<String, String> hit = new HashMap<>();

        public a_2() {
            hit.put("&t", "event");
        }

        /** setCategory(String) */
        public a_2 a(String category) {
            hit.put("&ec", category);
            return this;
        }

        /** setAction(String) */
        public a_2 b(String action) {
            hit.put("&ea", action);
            return this;
        }

        /** setLabel(String) */
        public a_2 c(String label) {
            hit.put("&el", label);
            return this;
        }

        /** build() */
        public Map<String, String> a() {
            return new HashMap<>(hit);
        }
    }
}
