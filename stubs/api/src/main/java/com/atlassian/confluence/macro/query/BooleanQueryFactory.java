// Stand-in for the Confluence host API (not the product): written from the call sites of the two parts.
package com.atlassian.confluence.macro.query;

import com.atlassian.confluence.search.v2.SearchQuery;
import com.atlassian.confluence.search.v2.query.BooleanQuery;

import java.util.ArrayList;
import java.util.List;

/** Collects queries that must all match into one BooleanQuery. */
public class BooleanQueryFactory {
    private final List<SearchQuery> must = new ArrayList<>();

    public BooleanQueryFactory() {
    }

    public void addMust(SearchQuery query) {
        must.add(query);
    }

    public BooleanQuery toBooleanQuery() {
        return new BooleanQuery(must);
    }
}
