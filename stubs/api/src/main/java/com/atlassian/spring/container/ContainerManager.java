// Stand-in for the Confluence host API (not the product): written from the call sites of the two parts.
package com.atlassian.spring.container;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The host's components by name, for code that looks them up statically. */
public final class ContainerManager {
    private static final Map<String, Object> COMPONENTS = new ConcurrentHashMap<>();

    private ContainerManager() {
    }

    /** Registers the component under the key; null removes it. */
    public static void registerComponent(String key, Object component) {
        if (component == null) {
            COMPONENTS.remove(key);
        } else {
            COMPONENTS.put(key, component);
        }
    }

    /** The component registered under the key, or null. */
    public static Object getComponent(String key) {
        return key == null ? null : COMPONENTS.get(key);
    }
}
