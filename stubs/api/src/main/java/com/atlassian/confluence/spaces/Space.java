// Stand-in for the Confluence host API (not the product): written from the call sites of the two parts.
package com.atlassian.confluence.spaces;

import com.atlassian.confluence.security.Permission;

import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** A space, with the space permissions granted to user and group names. */
public class Space {
    private final String key;
    private final String name;
    private final SpaceType spaceType;
    private final Map<Permission, Set<String>> grants = new EnumMap<>(Permission.class);

    public Space(String key, String name, SpaceType spaceType) {
        this.key = key;
        this.name = name;
        this.spaceType = spaceType;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public SpaceType getSpaceType() {
        return spaceType;
    }

    /** Grants the permission to a user or group name ("anonymous" stands for anonymous users). */
    public synchronized void addPermission(Permission permission, String userOrGroupName) {
        grants.computeIfAbsent(permission, p -> new HashSet<>()).add(userOrGroupName);
    }

    public synchronized boolean hasPermission(Permission permission, String userOrGroupName) {
        Set<String> names = grants.get(permission);
        return names != null && names.contains(userOrGroupName);
    }
}
