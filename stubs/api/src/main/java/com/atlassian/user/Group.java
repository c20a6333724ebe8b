// Stand-in for the Confluence host API (not the product): written from the call sites of the two parts.
package com.atlassian.user;

import java.util.Objects;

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
    public boolean equals(Object other) {
        return other instanceof Group && Objects.equals(name, ((Group) other).name);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(name);
    }

    @Override
    public String toString() {
        return name;
    }
}
