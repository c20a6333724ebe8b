// Stand-in for the Confluence host API (not the product): written from the call sites of the two parts.
package com.atlassian.user;

/** A group of users, known by its name. */
public class Group {
    private final String name;

    public Group(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
