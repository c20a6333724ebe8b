// Stand-in for the Confluence host API (not the product): written from the call sites of the two parts.
package com.atlassian.confluence.event.events.content.page;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.pages.Page;

/** An event about one page, which it hands out as its content. */
public abstract class PageEvent {
    private final Page page;

    protected PageEvent(Page page) {
        this.page = page;
    }

    public ContentEntityObject getContent() {
        return page;
    }
}
