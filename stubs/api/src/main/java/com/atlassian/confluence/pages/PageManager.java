// Stand-in for the Confluence host API (not the product): written from the call sites of the two parts.
package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.SaveContext;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The pages of the host, held in memory by id. */
public class PageManager {
    private final Map<Long, Page> pages = new LinkedHashMap<>();
    private long lastId;

    public PageManager() {
    }

    /** Stores the page; a page with id 0 gets the next id. Sets the modification (and first creation) date. */
    public synchronized Page savePage(Page page) {
        if (page.getId() == 0) {
            page.setId(++lastId);
        } else {
            lastId = Math.max(lastId, page.getId());
        }
        Date now = new Date();
        if (page.getCreationDate() == null) {
            page.setCreationDate(now);
        }
        page.setLastModificationDate(now);
        pages.put(page.getId(), page);
        return page;
    }

    /** Stores new or changed content, as savePage does; the save context is not used here. */
    public void saveContentEntity(ContentEntityObject content, SaveContext saveContext) {
        savePage((Page) content);
    }

    public synchronized void removePage(Page page) {
        pages.remove(page.getId());
    }

    public synchronized List<Page> getPages() {
        return new ArrayList<>(pages.values());
    }

    /** The page with that id (trashed or not), or null. */
    public synchronized Page getPage(long id) {
        return pages.get(id);
    }

    /** The page (not in the trash) of that space with that title, or null. */
    public synchronized Page getPage(String spaceKey, String title) {
        for (Page page : pages.values()) {
            if (!page.isDeleted() && spaceKey != null && spaceKey.equals(page.getSpaceKey())
                    && title != null && title.equals(page.getTitle())) {
                return page;
            }
        }
        return null;
    }
}
