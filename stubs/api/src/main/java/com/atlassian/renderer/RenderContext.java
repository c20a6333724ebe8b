// Stand-in for the Confluence host API (not the product): written from the call sites of the two parts.
package com.atlassian.renderer;

/** What is being rendered. */
public class RenderContext {
    public RenderContext() {
    }
}
