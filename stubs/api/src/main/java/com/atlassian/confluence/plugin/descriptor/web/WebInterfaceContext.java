// Stand-in for the Confluence host API (not the product): written from the call sites of the two parts.
package com.atlassian.confluence.plugin.descriptor.web;

import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.user.ConfluenceUser;

/** Where a web fragment is shown: the space, the page and the current user (each may be null). */
public class WebInterfaceContext {
    private final Space space;
    private final Page page;
    private final ConfluenceUser currentUser;

    public WebInterfaceContext(Space space, Page page, ConfluenceUser currentUser) {
        this.space = space;
        this.page = page;
        this.currentUser = currentUser;
    }

    public Space getSpace() {
        return space;
    }

    public Page getPage() {
        return page;
    }

    public ConfluenceUser getCurrentUser() {
        return currentUser;
    }
}
