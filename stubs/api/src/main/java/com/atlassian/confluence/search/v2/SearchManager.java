// Stand-in for the Confluence host API (not the product): written from the call sites of the two parts.
package com.atlassian.confluence.search.v2;

import com.atlassian.bonnie.Searchable;
import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.search.v2.query.BooleanQuery;
import com.atlassian.confluence.search.v2.query.LabelQuery;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/** Searches the pages of the PageManager (label queries combined with AND). */
public class SearchManager {
    private final PageManager pageManager;

    public SearchManager(PageManager pageManager) {
        this.pageManager = pageManager;
    }

    /**
     * The pages not in the trash that carry every label the query names, sorted by modification
     * date (newest first unless the sort says ascending), cut to the search's offset and limit.
     */
    public SearchResults search(ContentSearch search) throws InvalidSearchException {
        if (search == null || search.getQuery() == null) {
            throw new InvalidSearchException("a search needs a query");
        }
        if (search.getStartOffset() < 0 || search.getLimit() < 0) {
            throw new InvalidSearchException("offset and limit must not be negative");
        }
        // Scans every page of the PageManager on each call, unlike Confluence, which answers
        // searches from its search index.
        List<Page> matches = new ArrayList<>();
        for (Page page : pageManager.getPages()) {
            if (!page.isDeleted() && matches(search.getQuery(), page)) {
                matches.add(page);
            }
        }
        Comparator<Page> byModification = Comparator.comparing(
                p -> p.getLastModificationDate() == null ? new Date(0) : p.getLastModificationDate());
        boolean ascending = search.getSort() != null && search.getSort().getOrder() == SearchSort.Order.ASCENDING;
        matches.sort(ascending ? byModification : byModification.reversed());
        int from = Math.min(search.getStartOffset(), matches.size());
        int to = (int) Math.min((long) from + search.getLimit(), matches.size());
        return new SearchResults(matches.subList(from, to));
    }

    private static boolean matches(SearchQuery query, Page page) throws InvalidSearchException {
        if (query instanceof LabelQuery) {
            return page.getLabels().contains(new Label(((LabelQuery) query).getLabelName()));
        }
        if (query instanceof BooleanQuery) {
            for (SearchQuery must : ((BooleanQuery) query).getMustQueries()) {
                if (!matches(must, page)) {
                    return false;
                }
            }
            return true;
        }
        throw new InvalidSearchException("unsupported query: " + query);
    }

    /** The content of the results; null results give an empty list. */
    public List<Searchable> convertToEntities(SearchResults results, EntityVersionPolicy policy) {
        return results == null ? new ArrayList<>() : new ArrayList<>(results.getResults());
    }

    public enum EntityVersionPolicy { INDEXED_VERSION }
}
