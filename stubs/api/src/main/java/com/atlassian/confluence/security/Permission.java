// Stand-in for the Confluence host API (not the product): written from the call sites of the two parts.
package com.atlassian.confluence.security;

/** The kinds of permission the parts ask about. */
public enum Permission {
    VIEW, EDIT, ADMINISTER
}
