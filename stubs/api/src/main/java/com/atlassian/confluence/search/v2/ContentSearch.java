// Stand-in for the Confluence host API (not the product): written from the call sites of the two parts.
package com.atlassian.confluence.search.v2;

/**
 * A search: the query, the sort and the window of results. It has one constructor of each length
 * (4 and 5 parameters), because callers pick the constructor by its parameter count.
 */
public class ContentSearch {
    private final SearchQuery query;
    private final SearchSort sort;
    private final int startOffset;
    private final int limit;

    public ContentSearch(SearchQuery query, SearchSort sort, int startOffset, int limit) {
        this.query = query;
        this.sort = sort;
        this.startOffset = startOffset;
        this.limit = limit;
    }

    /** The filter is not used by the stand-in. */
    public ContentSearch(SearchQuery query, SearchSort sort, Object filter, int startOffset, int limit) {
        this(query, sort, startOffset, limit);
    }

    public SearchQuery getQuery() {
        return query;
    }

    public SearchSort getSort() {
        return sort;
    }

    public int getStartOffset() {
        return startOffset;
    }

    public int getLimit() {
        return limit;
    }
}
