// Stand-in for the Confluence host API (not the product): written from the call sites of the two parts.
package com.atlassian.confluence.event.events.content.page;

import com.atlassian.confluence.pages.Page;

/** Published when a page has been moved to the trash. */
public class PageTrashedEvent extends PageEvent {
    public PageTrashedEvent(Page page) {
        super(page);
    }
}
