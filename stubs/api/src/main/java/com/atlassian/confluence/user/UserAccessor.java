// Stand-in for the Confluence host API (not the product): written from the call sites of the two parts.
package com.atlassian.confluence.user;

import com.atlassian.user.Group;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Users, groups and memberships, held in memory. */
public class UserAccessor {
    /**
     * Names match case-sensitively in this stub, unlike Confluence, which compares user names
     * without regard to case.
     */
    private final Map<String, ConfluenceUser> users = new LinkedHashMap<>();
    private final Map<String, Group> groups = new LinkedHashMap<>();
    /** group name to the names of its members */
    private final Map<String, Set<String>> members = new LinkedHashMap<>();

    public UserAccessor() {
    }

    public synchronized ConfluenceUser addUser(String name) {
        ConfluenceUser user = new ConfluenceUser(name);
        users.put(name, user);
        return user;
    }

    public synchronized Group addGroup(String name) {
        Group group = groups.get(name);
        if (group == null) {
            group = new Group(name);
            groups.put(name, group);
            members.put(name, new LinkedHashSet<>());
        }
        return group;
    }

    /** Makes the user a member of the group, creating the group when it is new. */
    public synchronized void addMembership(String groupName, String userName) {
        addGroup(groupName);
        members.get(groupName).add(userName);
    }

    public synchronized List<String> getGroupNamesForUser(String userName) {
        List<String> names = new ArrayList<>();
        for (Map.Entry<String, Set<String>> entry : members.entrySet()) {
            if (entry.getValue().contains(userName)) {
                names.add(entry.getKey());
            }
        }
        return names;
    }

    /** The user of that name, or null. */
    public synchronized ConfluenceUser getUserByName(String name) {
        return name == null ? null : users.get(name);
    }

    public synchronized boolean hasMembership(String groupName, String userName) {
        Set<String> names = members.get(groupName);
        return names != null && names.contains(userName);
    }

    public synchronized List<Group> getGroupsAsList() {
        return new ArrayList<>(groups.values());
    }

    /** The group of that name, or null. */
    public synchronized Group getGroup(String name) {
        return name == null ? null : groups.get(name);
    }
}
