// Stand-in for the Confluence host API (not the product): written from the call sites of the two parts.
package com.atlassian.user;

/** Failure while reading users or groups. */
public class EntityException extends Exception {
}
