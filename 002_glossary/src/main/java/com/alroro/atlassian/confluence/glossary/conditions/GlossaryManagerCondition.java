/*
 * Shows a web item exactly when the injected ServletManager's hasGlossaryManagerPermission returns
 * true. The result is not cached here, so each display decision asks again.
 */
package com.alroro.atlassian.confluence.glossary.conditions;

import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;
import com.atlassian.confluence.plugin.descriptor.web.conditions.BaseConfluenceCondition;
import com.alroro.atlassian.confluence.glossary.manager.ServletManager;

public class GlossaryManagerCondition extends BaseConfluenceCondition {
    private ServletManager servletManager;

    public GlossaryManagerCondition(ServletManager servletManager) {
        this.servletManager = servletManager;
    }

    public boolean shouldDisplay(WebInterfaceContext context) {
        return servletManager.hasGlossaryManagerPermission();
    }
}
