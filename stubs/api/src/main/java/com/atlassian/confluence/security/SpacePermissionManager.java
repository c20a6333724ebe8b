// Stand-in for the Confluence host API (not the product): written from the call sites of the two parts.
package com.atlassian.confluence.security;

/** Injected into a condition of the parts; they call nothing on it. Space permissions live on Space. */
public class SpacePermissionManager {
    public SpacePermissionManager() {
    }
}
