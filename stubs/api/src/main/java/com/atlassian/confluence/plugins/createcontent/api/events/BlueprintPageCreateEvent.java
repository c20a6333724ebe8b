// Stand-in for the Confluence host API (not the product): written from the call sites of the two parts.
package com.atlassian.confluence.plugins.createcontent.api.events;

import com.atlassian.confluence.pages.Page;
import com.atlassian.plugin.ModuleCompleteKey;

import java.util.HashMap;
import java.util.Map;

/** Published when a page has been created from a blueprint; the context holds the wizard's fields. */
public class BlueprintPageCreateEvent {
    private final Page page;
    private final ModuleCompleteKey blueprintKey;
    private final Map<String, Object> context;

    public BlueprintPageCreateEvent(Page page, ModuleCompleteKey blueprintKey, Map<String, Object> context) {
        this.page = page;
        this.blueprintKey = blueprintKey;
        this.context = context == null ? new HashMap<>() : context;
    }

    public Page getPage() {
        return page;
    }

    public ModuleCompleteKey getBlueprintKey() {
        return blueprintKey;
    }

    public Map<String, Object> getContext() {
        return context;
    }
}
