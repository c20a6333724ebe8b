// Stand-in for the Confluence host API (not the product): written from the call sites of the two parts.
package com.atlassian.confluence.plugin.descriptor.web;

import com.atlassian.confluence.spaces.Space;

/** Where a web fragment is shown: the space (may be null). */
public class WebInterfaceContext {
    private final Space space;

    public WebInterfaceContext(Space space) {
        this.space = space;
    }

    public Space getSpace() {
        return space;
    }
}
