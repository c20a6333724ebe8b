// Stand-in for the Confluence host API (not the product): written from the call sites of the two parts.
package com.atlassian.confluence.spaces;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The spaces of the host, held in memory in the order they were created. */
public class SpaceManager {
    private final Map<String, Space> spaces = new LinkedHashMap<>();

    public SpaceManager() {
    }

    public synchronized Space createSpace(String key, String name, SpaceType type) {
        Space space = new Space(key, name, type);
        // A repeated key silently replaces the earlier space in this stub; Confluence refuses to
        // create a second space with the same key.
        spaces.put(key, space);
        return space;
    }

    /** The space with that key, or null. */
    public synchronized Space getSpace(String key) {
        return key == null ? null : spaces.get(key);
    }

    public synchronized List<Space> getAllSpaces(SpacesQuery query) {
        List<Space> result = new ArrayList<>();
        for (Space space : spaces.values()) {
            if (query == null || query.getSpaceType() == null || query.getSpaceType() == space.getSpaceType()) {
                result.add(space);
            }
        }
        return result;
    }
}
