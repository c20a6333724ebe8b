// Stand-in for the Confluence host API (not the product): written from the call sites of the two parts.
package com.atlassian.confluence.event.events.content.page;

import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.spaces.Space;

import java.util.ArrayList;
import java.util.List;

/** Published when a page (with its descendants) has moved, possibly to another space. */
public class PageMoveEvent {
    private final Page page;
    private final Space oldSpace;
    private final List<Page> movedPageList;

    public PageMoveEvent(Page page, Space oldSpace, List<Page> movedPageList) {
        this.page = page;
        this.oldSpace = oldSpace;
        this.movedPageList = movedPageList == null ? new ArrayList<>() : movedPageList;
    }

    public Page getPage() {
        return page;
    }

    public Space getOldSpace() {
        return oldSpace;
    }

    public List<Page> getMovedPageList() {
        return movedPageList;
    }
}
