/*
 * Allows display in every context, since shouldDisplay returns true regardless of the context
 * passed in.
 */
package com.alroro.atlassian.confluence.glossary.conditions;

import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;
import com.atlassian.confluence.plugin.descriptor.web.conditions.BaseConfluenceCondition;
import com.atlassian.confluence.security.SpacePermissionManager;

public class ShowHighlight extends BaseConfluenceCondition {
    private SpacePermissionManager spacePermissionManager;

    public ShowHighlight(SpacePermissionManager spacePermissionManager) {
        this.spacePermissionManager = spacePermissionManager;
    }

    public boolean shouldDisplay(WebInterfaceContext context) {
        return true;
    }
}
