// Stand-in for the Confluence host API (not the product): written from the call sites of the two parts.
package com.atlassian.confluence.core;

import com.atlassian.confluence.api.model.content.id.ContentId;
import com.atlassian.confluence.security.ContentPermission;
import com.atlassian.confluence.user.ConfluenceUser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A piece of content: id, title, storage-format body, creator, dates, version, trash flag. */
public abstract class ContentEntityObject {
    private long id;
    private String title;
    private String bodyAsString;
    private ConfluenceUser creator;
    private Date creationDate;
    private Date lastModificationDate;
    private int version = 1;
    private boolean deleted;
    /** permission type ("View", "Edit") to the restrictions of that type; changed by ContentPermissionManager */
    private final Map<String, List<ContentPermission>> permissions = new LinkedHashMap<>();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDisplayTitle() {
        return title;
    }

    public ContentId getContentId() {
        return ContentId.of(id);
    }

    public String getBodyAsString() {
        return bodyAsString;
    }

    public void setBodyAsString(String bodyAsString) {
        this.bodyAsString = bodyAsString;
    }

    public ConfluenceUser getCreator() {
        return creator;
    }

    public void setCreator(ConfluenceUser creator) {
        this.creator = creator;
    }

    public String getCreatorName() {
        return creator == null ? null : creator.getName();
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public Date getLastModificationDate() {
        return lastModificationDate;
    }

    public void setLastModificationDate(Date lastModificationDate) {
        this.lastModificationDate = lastModificationDate;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    /** A copy of the restrictions of one type (empty when there are none). */
    protected synchronized List<ContentPermission> permissionsOfType(String type) {
        List<ContentPermission> list = permissions.get(type);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    synchronized void replacePermissions(String type, Collection<ContentPermission> replacement) {
        List<ContentPermission> list = new ArrayList<>();
        for (ContentPermission permission : replacement) {
            if (!list.contains(permission)) {
                list.add(permission);
            }
        }
        if (list.isEmpty()) {
            permissions.remove(type);
        } else {
            permissions.put(type, list);
        }
    }

    synchronized boolean removePermission(ContentPermission permission) {
        List<ContentPermission> list = permissions.get(permission.getType());
        boolean removed = list != null && list.remove(permission);
        if (list != null && list.isEmpty()) {
            permissions.remove(permission.getType());
        }
        return removed;
    }
}
