// Stand-in for the Confluence host API (not the product): written from the call sites of the two parts.
package com.atlassian.bandana;

/** The scope under which settings are kept; equal contexts share their settings. */
public interface BandanaContext {
}
