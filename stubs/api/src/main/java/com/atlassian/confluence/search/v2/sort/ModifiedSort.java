// Stand-in for the Confluence host API (not the product): written from the call sites of the two parts.
package com.atlassian.confluence.search.v2.sort;

import com.atlassian.confluence.search.v2.SearchSort;

/** Sorts by last modification date. */
public class ModifiedSort implements SearchSort {
    private final Order order;

    public ModifiedSort(Order order) {
        this.order = order;
    }

    @Override
    public Order getOrder() {
        return order;
    }
}
