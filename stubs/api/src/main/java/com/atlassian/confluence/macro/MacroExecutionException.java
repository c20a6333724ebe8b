// Stand-in for the Confluence host API (not the product): written from the call sites of the two parts.
package com.atlassian.confluence.macro;

/** A macro could not produce its output. */
public class MacroExecutionException extends Exception {
}
