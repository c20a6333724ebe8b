// Stand-in for the Confluence host API (not the product): written from the call sites of the two parts.
package com.atlassian.confluence.search.v2;

/** The order of search results. */
public interface SearchSort {
    Order getOrder();

    enum Order { ASCENDING, DESCENDING }
}
