// Stand-in for the Confluence host API (not the product): written from the call sites of the two parts.
package com.atlassian.confluence.security;

import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.user.User;

import java.util.List;

/**
 * Answers permission questions from the users and groups of the UserAccessor, the grants a Space
 * holds and the restrictions a Page holds.
 */
public class PermissionManager {
    public static final String ADMIN_GROUP = "confluence-administrators";
    /** The pseudo name under which a space grants anonymous access. */
    public static final String ANONYMOUS = "anonymous";

    private final UserAccessor userAccessor;

    public PermissionManager(UserAccessor userAccessor) {
        this.userAccessor = userAccessor;
    }

    public boolean isConfluenceAdministrator(User user) {
        return user != null && userAccessor.hasMembership(ADMIN_GROUP, user.getName());
    }

    /**
     * Administrators may do anything. A space target needs the space permission for the user or one
     * of its groups; a page target needs that of its space and, when the page is restricted for that
     * permission (for EDIT, also when it is restricted for VIEW), the user or one of its groups among
     * the restrictions. Anonymous users (null) may only view spaces granted to "anonymous". A null
     * or unknown target is for administrators only.
     */
    public boolean hasPermission(User user, Permission permission, Object target) {
        if (isConfluenceAdministrator(user)) {
            return true;
        }
        if (target instanceof Space) {
            return spaceAllows(user, permission, (Space) target);
        }
        if (target instanceof Page) {
            Page page = (Page) target;
            if (page.getSpace() == null || !spaceAllows(user, permission, page.getSpace())) {
                return false;
            }
            if (permission == Permission.EDIT
                    && !restrictionsAllow(user, page.getContentPermissionSet(ContentPermission.VIEW_PERMISSION))) {
                return false;
            }
            String type = permission == Permission.VIEW ? ContentPermission.VIEW_PERMISSION
                    : permission == Permission.EDIT ? ContentPermission.EDIT_PERMISSION : null;
            // Only this page's own restrictions count in this stub; Confluence also applies view
            // restrictions inherited from the page's ancestors.
            return type == null || restrictionsAllow(user, page.getContentPermissionSet(type));
        }
        return false;
    }

    private boolean spaceAllows(User user, Permission permission, Space space) {
        if (user == null) {
            return permission == Permission.VIEW && space.hasPermission(Permission.VIEW, ANONYMOUS);
        }
        if (space.hasPermission(permission, user.getName())) {
            return true;
        }
        for (String group : userAccessor.getGroupNamesForUser(user.getName())) {
            if (space.hasPermission(permission, group)) {
                return true;
            }
        }
        return false;
    }

    private boolean restrictionsAllow(User user, ContentPermissionSet restrictions) {
        if (restrictions.isEmpty()) {
            return true;
        }
        if (user == null) {
            return false;
        }
        List<String> groups = userAccessor.getGroupNamesForUser(user.getName());
        for (ContentPermission restriction : restrictions) {
            if (restriction.isUserPermission() ? user.getName().equals(restriction.getUserName())
                    : groups.contains(restriction.getGroupName())) {
                return true;
            }
        }
        return false;
    }
}
