// Stand-in for the Confluence host API (not the product): written from the call sites of the two parts.
package com.atlassian.confluence.spaces.actions;

import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.UserAccessor;

/** An action in the context of a space. */
public abstract class AbstractSpaceAction {
    public static final String SUCCESS = "success";

    protected PermissionManager permissionManager;
    protected SpaceManager spaceManager;
    protected UserAccessor userAccessor;

    public void setPermissionManager(PermissionManager permissionManager) {
        this.permissionManager = permissionManager;
    }

    public void setSpaceManager(SpaceManager spaceManager) {
        this.spaceManager = spaceManager;
    }

    public void setUserAccessor(UserAccessor userAccessor) {
        this.userAccessor = userAccessor;
    }

    public String execute() throws Exception {
        return SUCCESS;
    }
}
