// Stand-in for the UT analytics SDK's UTHitBuilders: builds an event hit as a map of fields.
package com.ut.mini;

import java.util.HashMap;
import java.util.Map;

/**
 * Builders gather string fields in one map, and build returns a copy, so later setters leave a
 * built hit unchanged.
 */
public class UTHitBuilders {
    public static class UTHitBuilder {
        protected final Map<String, String> fields = new HashMap<>();

        public UTHitBuilder setProperty(String key, String value) {
            fields.put(key, value);
            return this;
        }

        public UTHitBuilder setProperties(Map<String, String> properties) {
            if (properties != null) {
                fields.putAll(properties);
            }
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(fields);
        }
    }

    public static class UTCustomHitBuilder extends UTHitBuilder {
        public UTCustomHitBuilder(String eventLabel) {
            fields.put("_field_arg1", eventLabel);
        }

        public UTCustomHitBuilder setDurationOnEvent(long duration) {
            fields.put("_field_arg3", String.valueOf(duration));
            return this;
        }

        public UTCustomHitBuilder setEventPage(String page) {
            fields.put("_field_page", page);
            return this;
        }
    }
}
