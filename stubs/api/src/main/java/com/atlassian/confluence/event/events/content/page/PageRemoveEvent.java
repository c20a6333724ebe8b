// Stand-in for the Confluence host API (not the product): written from the call sites of the two parts.
package com.atlassian.confluence.event.events.content.page;

import com.atlassian.confluence.pages.Page;

/** Published when a page has been removed. */
public class PageRemoveEvent extends PageEvent {
    public PageRemoveEvent(Page page) {
        super(page);
    }
}
