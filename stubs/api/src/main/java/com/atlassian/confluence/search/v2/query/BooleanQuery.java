// Stand-in for the Confluence host API (not the product): written from the call sites of the two parts.
package com.atlassian.confluence.search.v2.query;

import com.atlassian.confluence.search.v2.SearchQuery;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/** Content that matches every one of its "must" queries. */
public class BooleanQuery implements SearchQuery {
    private final List<SearchQuery> mustQueries;

    public BooleanQuery(Collection<? extends SearchQuery> mustQueries) {
        this.mustQueries = Collections.unmodifiableList(new ArrayList<>(mustQueries));
    }

    public static SearchQuery composeAndQuery(Collection<? extends SearchQuery> queries) {
        return new BooleanQuery(queries);
    }

    public List<SearchQuery> getMustQueries() {
        return mustQueries;
    }
}
