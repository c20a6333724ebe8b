// Stand-in for the Confluence host API (not the product): written from the call sites of the two parts.
package com.atlassian.plugin;

import java.util.Objects;

/** The key of a plug-in module: "pluginKey:moduleKey". */
public class ModuleCompleteKey {
    /**
     * Keeps only equality; the library's class also offers getPluginKey, getModuleKey and
     * getCompleteKey.
     */
    private final String pluginKey;
    private final String moduleKey;

    public ModuleCompleteKey(String pluginKey, String moduleKey) {
        if (pluginKey == null || moduleKey == null) {
            throw new IllegalArgumentException("plugin key and module key are required");
        }
        this.pluginKey = pluginKey;
        this.moduleKey = moduleKey;
    }

    /** Parses "pluginKey:moduleKey". */
    public ModuleCompleteKey(String completeKey) {
        int colon = completeKey == null ? -1 : completeKey.indexOf(':');
        if (colon <= 0 || colon == completeKey.length() - 1) {
            throw new IllegalArgumentException("not a complete module key: " + completeKey);
        }
        this.pluginKey = completeKey.substring(0, colon);
        this.moduleKey = completeKey.substring(colon + 1);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ModuleCompleteKey)) {
            return false;
        }
        ModuleCompleteKey that = (ModuleCompleteKey) other;
        return pluginKey.equals(that.pluginKey) && moduleKey.equals(that.moduleKey);
    }

    @Override
    public int hashCode() {
        return Objects.hash(pluginKey, moduleKey);
    }
}
