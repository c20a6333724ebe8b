// Stand-in for the Confluence host API (not the product): written from the call sites of the two parts.
package com.atlassian.confluence.security;

import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.user.ConfluenceUser;

import java.util.Objects;

/** A page restriction: a user or a group that may view or edit the page. */
public class ContentPermission {
    public static final String VIEW_PERMISSION = "View";
    public static final String EDIT_PERMISSION = "Edit";

    private final String type;
    private final boolean userPermission;
    private final String userName;
    private final String groupName;
    private Page owner;

    private ContentPermission(String type, boolean userPermission, String userName, String groupName) {
        this.type = type;
        this.userPermission = userPermission;
        this.userName = userName;
        this.groupName = groupName;
    }

    /** A permission for one user; a null user names nobody. */
    public static ContentPermission createUserPermission(String type, ConfluenceUser user) {
        return new ContentPermission(type, true, user == null ? null : user.getName(), null);
    }

    public static ContentPermission createGroupPermission(String type, String groupName) {
        return new ContentPermission(type, false, null, groupName);
    }

    public String getType() {
        return type;
    }

    public boolean isUserPermission() {
        return userPermission;
    }

    public String getUserName() {
        return userName;
    }

    public String getGroupName() {
        return groupName;
    }

    /** The page that holds this permission, or null. */
    public Page getOwner() {
        return owner;
    }

    public void setOwner(Page owner) {
        this.owner = owner;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ContentPermission)) {
            return false;
        }
        ContentPermission that = (ContentPermission) other;
        return userPermission == that.userPermission && Objects.equals(type, that.type)
                && Objects.equals(userName, that.userName) && Objects.equals(groupName, that.groupName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, userPermission, userName, groupName);
    }
}
