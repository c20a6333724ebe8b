// Stand-in for the Confluence host API (not the product): written from the call sites of the two parts.
package com.atlassian.core.util;

import java.util.Collection;

/** Comma-separated list helpers. */
public final class StringUtils {
    private StringUtils() {
    }

    /** Splits on commas and trims each item; null gives an empty array. */
    public static String[] splitCommaSeparatedString(String text) {
        if (text == null) {
            return new String[0];
        }
        String[] items = text.split(",");
        for (int i = 0; i < items.length; i++) {
            items[i] = items[i].trim();
        }
        return items;
    }

    /** Joins the items with commas; null gives null. */
    public static String createCommaSeperatedString(Collection<String> items) {
        return items == null ? null : String.join(",", items);
    }
}
