// Stand-in for the Confluence host API (not the product): written from the call sites of the two parts.
package com.atlassian.confluence.search.v2;

/** The search cannot be run. */
public class InvalidSearchException extends Exception {
    public InvalidSearchException(String message) {
        super(message);
    }
}
