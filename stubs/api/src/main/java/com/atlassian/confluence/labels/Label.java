// Stand-in for the Confluence host API (not the product): written from the call sites of the two parts.
package com.atlassian.confluence.labels;

import java.util.Objects;

/** A label, equal to any other label of the same name. */
public class Label {
    private final String name;

    public Label(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Label && Objects.equals(name, ((Label) other).name);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(name);
    }
}
