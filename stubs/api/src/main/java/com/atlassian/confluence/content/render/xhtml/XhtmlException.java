// Stand-in for the Confluence host API (not the product): written from the call sites of the two parts.
package com.atlassian.confluence.content.render.xhtml;

/** Content could not be converted. */
public class XhtmlException extends Exception {
}
