// Stand-in for the Confluence host API (not the product): written from the call sites of the two parts.
package com.atlassian.confluence.renderer.radeox.macros;

import java.util.HashMap;
import java.util.Map;

/** Helpers for macros that render templates. */
public final class MacroUtils {
    private MacroUtils() {
    }

    /** A new, empty template context. */
    public static Map<String, Object> defaultVelocityContext() {
        // Empty in this stub, unlike Confluence, which fills the context with its standard
        // template helpers.
        return new HashMap<>();
    }
}
