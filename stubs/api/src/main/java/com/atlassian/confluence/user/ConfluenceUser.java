// Stand-in for the Confluence host API (not the product): written from the call sites of the two parts.
package com.atlassian.confluence.user;

import com.atlassian.user.User;

/** A user known to the host, by user name. */
public class ConfluenceUser implements User {
    private final String name;

    public ConfluenceUser(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
}
