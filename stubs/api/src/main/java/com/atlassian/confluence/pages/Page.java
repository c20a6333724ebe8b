// Stand-in for the Confluence host API (not the product): written from the call sites of the two parts.
package com.atlassian.confluence.pages;

import com.atlassian.bonnie.Searchable;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.labels.Labelable;
import com.atlassian.confluence.renderer.PageContext;
import com.atlassian.confluence.security.ContentPermissionSet;
import com.atlassian.confluence.spaces.Space;

import java.util.ArrayList;
import java.util.List;

/** A page: content that lives in a space and carries labels and restrictions. */
public class Page extends ContentEntityObject implements Labelable, Searchable {
    private Space space;
    private final List<Label> labels = new ArrayList<>();

    public Page() {
    }

    public Space getSpace() {
        return space;
    }

    public void setSpace(Space space) {
        this.space = space;
    }

    public String getSpaceKey() {
        return space == null ? null : space.getKey();
    }

    public synchronized List<Label> getLabels() {
        return new ArrayList<>(labels);
    }

    /** Adds the label unless the page already carries one of that name. */
    @Override
    public synchronized void addLabel(Label label) {
        if (label != null && !labels.contains(label)) {
            labels.add(label);
        }
    }

    public String getUrlPath() {
        return "/pages/viewpage.action?pageId=" + getId();
    }

    public String getIdAsString() {
        return String.valueOf(getId());
    }

    /** The body with its markup removed and the common character references decoded. */
    public String getBodyAsStringWithoutMarkup() {
        String body = getBodyAsString();
        if (body == null) {
            return "";
        }
        String text = body.replaceAll("<!\\[CDATA\\[(.*?)\\]\\]>", "$1").replaceAll("<[^>]*>", "");
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&#39;", "'").replace("&apos;", "'").replace("&nbsp;", " ").replace("&amp;", "&");
    }

    public PageContext toPageContext() {
        return new PageContext(this);
    }

    /** The page's restrictions of that type ("View" or "Edit"); empty, never null, when there are none. */
    public ContentPermissionSet getContentPermissionSet(String type) {
        return new ContentPermissionSet(permissionsOfType(type));
    }
}
