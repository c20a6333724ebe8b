// Stand-in for the Confluence host API (not the product): written from the call sites of the two parts.
package com.atlassian.confluence.plugin.descriptor.web.conditions;

import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;
import com.atlassian.confluence.spaces.Space;

import java.util.Map;

/** A condition that decides whether a web fragment is shown. */
public abstract class BaseConfluenceCondition {
    public BaseConfluenceCondition() {
    }

    protected abstract boolean shouldDisplay(WebInterfaceContext context);

    /** Reads "space" (or the space of "page") from the host's context and asks the condition. */
    public boolean shouldDisplay(Map<String, Object> context) {
        Space space = (Space) context.get("space");
        Page page = (Page) context.get("page");
        if (space == null && page != null) {
            space = page.getSpace();
        }
        return shouldDisplay(new WebInterfaceContext(space));
    }
}
