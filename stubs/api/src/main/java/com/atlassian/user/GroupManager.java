// Stand-in for the Confluence host API (not the product): written from the call sites of the two parts.
package com.atlassian.user;

import com.atlassian.confluence.user.UserAccessor;

/** Group look-ups, answered from the groups the UserAccessor holds. */
public class GroupManager {
    private final UserAccessor userAccessor;

    public GroupManager(UserAccessor userAccessor) {
        this.userAccessor = userAccessor;
    }

    /** The group of that name, or null. */
    public Group getGroup(String name) throws EntityException {
        return userAccessor.getGroup(name);
    }
}
