// Stand-in for the Confluence host API (not the product): written from the call sites of the two parts.
package com.atlassian.confluence.labels;

/** Puts labels on content. */
public class LabelManager {
    public LabelManager() {
    }

    public void addLabel(Labelable content, Label label) {
        content.addLabel(label);
    }
}
