// Stand-in for the Confluence host API (not the product): written from the call sites of the two parts.
package com.atlassian.confluence.core;

import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.security.ContentPermission;

import java.util.Collection;
import java.util.Map;

/** Changes the view and edit restrictions that pages hold. */
public class ContentPermissionManager {
    public ContentPermissionManager() {
    }

    /** For each type in the map, the page's restrictions of that type become the given ones. */
    public void setContentPermissions(Map<String, Collection<ContentPermission>> permissions, Page page) {
        for (Map.Entry<String, Collection<ContentPermission>> entry : permissions.entrySet()) {
            Collection<ContentPermission> given = entry.getValue();
            for (ContentPermission permission : given) {
                permission.setOwner(page);
            }
            ((ContentEntityObject) page).replacePermissions(entry.getKey(), given);
        }
    }

    /** Removes the restriction from the page that holds it. */
    public void removeContentPermission(ContentPermission permission) {
        Page owner = permission.getOwner();
        if (owner != null) {
            ((ContentEntityObject) owner).removePermission(permission);
            permission.setOwner(null);
        }
    }
}
