// Stand-in for the Confluence host API (not the product): written from the call sites of the two parts.
package com.atlassian.confluence.content.render.xhtml;

import com.atlassian.confluence.core.ContentEntityObject;

/** The content (and its space) that a conversion or macro runs for. */
public interface ConversionContext {
    String getSpaceKey();

    ContentEntityObject getEntity();
}
