// Stand-in for the Confluence host API (not the product): written from the call sites of the two parts.
package com.atlassian.confluence.search.v2;

/** A condition on the content a search finds. */
public interface SearchQuery {
}
