// Stand-in for the Confluence host API (not the product): written from the call sites of the two parts.
package com.atlassian.confluence.setup.bandana;

import com.atlassian.bandana.BandanaContext;

import java.util.Objects;

/** A settings scope named by a key; two contexts with the same key are the same scope. */
public class ConfluenceBandanaContext implements BandanaContext {
    private final String key;

    public ConfluenceBandanaContext(String key) {
        this.key = key;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ConfluenceBandanaContext && Objects.equals(key, ((ConfluenceBandanaContext) other).key);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(key);
    }
}
