/*
 * Shows a web item only to users who hold the ADMINISTER permission on the space in the web
 * context. PermissionManager judges this for the user bound to the current request thread.
 */
package com.alroro.atlassian.confluence.glossary.conditions;

import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;
import com.atlassian.confluence.plugin.descriptor.web.conditions.BaseConfluenceCondition;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;

public class HasSpaceAdmin extends BaseConfluenceCondition {
    private final PermissionManager permissionManager;

    public HasSpaceAdmin(PermissionManager permissionManager) {
        this.permissionManager = permissionManager;
    }

    @Override
    protected boolean shouldDisplay(WebInterfaceContext webInterfaceContext) {
        Space space = webInterfaceContext.getSpace();
        return permissionManager.hasPermission(AuthenticatedUserThreadLocal.get(),
                Permission.ADMINISTER, space);
    }
}
