// Stand-in for the Confluence host API (not the product): written from the call sites of the two parts.
package com.atlassian.confluence.labels;

/** Something that carries labels. */
public interface Labelable {
    void addLabel(Label label);
}
