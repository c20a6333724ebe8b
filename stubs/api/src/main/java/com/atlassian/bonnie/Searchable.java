// Stand-in for the Confluence host API (not the product): written from the call sites of the two parts.
package com.atlassian.bonnie;

/** Content that the search can find. */
public interface Searchable {
    long getId();
}
