// Stand-in for the Confluence host API (not the product): written from the call sites of the two parts.
package com.atlassian.user;

/** A user of the host. */
public interface User {
    String getName();
}
