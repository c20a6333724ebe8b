// Stand-in for the Confluence host API (not the product): written from the call sites of the two parts.
package com.atlassian.confluence.core;

/** How a save is made (minor edit, events...); the stand-in's saves ignore it. */
public interface SaveContext {
}
