// Stand-in for the Confluence host API (not the product): written from the call sites of the two parts.
package com.atlassian.confluence.search.v2;

import com.atlassian.bonnie.Searchable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The content a search found, in order. */
public class SearchResults {
    private final List<Searchable> results;

    public SearchResults(List<? extends Searchable> results) {
        this.results = Collections.unmodifiableList(new ArrayList<>(results));
    }

    public List<Searchable> getResults() {
        return results;
    }
}
