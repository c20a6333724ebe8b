// Stand-in for the Confluence host API (not the product): written from the call sites of the two parts.
package com.atlassian.confluence.content.render.xhtml;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.renderer.PageContext;
import com.atlassian.renderer.RenderContext;

/** A conversion context taken from a render context; the entity comes from a PageContext. */
public class DefaultConversionContext implements ConversionContext {
    private final ContentEntityObject entity;

    public DefaultConversionContext(RenderContext renderContext) {
        this.entity = renderContext instanceof PageContext ? ((PageContext) renderContext).getEntity() : null;
    }

    @Override
    public String getSpaceKey() {
        return entity instanceof Page ? ((Page) entity).getSpaceKey() : null;
    }

    @Override
    public ContentEntityObject getEntity() {
        return entity;
    }
}
