// Stand-in for the Confluence host API (not the product): written from the call sites of the two parts.
package com.atlassian.confluence.spaces;

/** Which spaces to list; a null space type means all of them. */
public class SpacesQuery {
    private final SpaceType spaceType;

    private SpacesQuery(SpaceType spaceType) {
        this.spaceType = spaceType;
    }

    public static Builder newQuery() {
        return new Builder();
    }

    public SpaceType getSpaceType() {
        return spaceType;
    }

    public static class Builder {
        private SpaceType spaceType;

        public Builder withSpaceType(SpaceType spaceType) {
            this.spaceType = spaceType;
            return this;
        }

        public SpacesQuery build() {
            return new SpacesQuery(spaceType);
        }
    }
}
