// Stand-in for the Confluence host API (not the product): written from the call sites of the two parts.
package com.atlassian.bandana;

import java.util.HashMap;
import java.util.Map;

/** Settings kept in memory: one map of key to value per context. */
public class BandanaManager {
    private final Map<BandanaContext, Map<String, Object>> settings = new HashMap<>();

    public BandanaManager() {
    }

    /** The value stored under the key in that context, or null. */
    public synchronized Object getValue(BandanaContext context, String key) {
        Map<String, Object> values = settings.get(context);
        return values == null ? null : values.get(key);
    }

    /** Stores the value; a null value removes the setting. */
    public synchronized void setValue(BandanaContext context, String key, Object value) {
        if (value == null) {
            Map<String, Object> values = settings.get(context);
            if (values != null) {
                values.remove(key);
            }
        } else {
            settings.computeIfAbsent(context, c -> new HashMap<>()).put(key, value);
        }
    }
}
