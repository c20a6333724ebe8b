// Stand-in for the Confluence host API (not the product): written from the call sites of the two parts.
package com.atlassian.confluence.security;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/** The permissions of one type that a page holds, as a snapshot (safe to change the page while iterating). */
public class ContentPermissionSet implements Iterable<ContentPermission> {
    private final List<ContentPermission> permissions;

    public ContentPermissionSet(Collection<ContentPermission> permissions) {
        this.permissions = Collections.unmodifiableList(new ArrayList<>(permissions));
    }

    public boolean isEmpty() {
        return permissions.isEmpty();
    }

    @Override
    public Iterator<ContentPermission> iterator() {
        return permissions.iterator();
    }
}
