// Stand-in for the Confluence host API (not the product): written from the call sites of the two parts.
package com.atlassian.confluence.labels;

import java.util.List;

/** Something that carries labels. */
public interface Labelable {
    List<Label> getLabels();

    void addLabel(Label label);
}
