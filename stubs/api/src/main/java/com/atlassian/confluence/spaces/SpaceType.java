// Stand-in for the Confluence host API (not the product): written from the call sites of the two parts.
package com.atlassian.confluence.spaces;

/** Global (team) spaces and personal spaces. */
public enum SpaceType {
    GLOBAL, PERSONAL
}
