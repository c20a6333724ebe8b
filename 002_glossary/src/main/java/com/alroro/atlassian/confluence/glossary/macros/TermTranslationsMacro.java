/*
 * Renders the translations of the glossary term behind the current page, together with whether the
 * viewer may edit that page. Unlike the other term macros it makes no display check and records no
 * usage. It only reads translations by page id and passes them with the edit flag to a Velocity
 * template.
 */
package com.alroro.atlassian.confluence.glossary.macros;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.confluence.renderer.radeox.macros.MacroUtils;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.util.velocity.VelocityUtils;
import com.alroro.atlassian.confluence.glossary.dao.TermTranslationObject;
import com.alroro.atlassian.confluence.glossary.rest.TermStore;

import java.util.List;
import java.util.Map;

public class TermTranslationsMacro implements Macro { 
    private static final String TEMPLATE = "macros/termTranslations.vm";
    private static final String TEMPLATE_ERROR = "macros/termInfo_error.vm";

    private final ActiveObjects ao;
    private final PermissionManager permissionManager;


    public TermTranslationsMacro(ActiveObjects ao,
                                 PermissionManager permissionManager) {
        this.ao = ao;
        this.permissionManager = permissionManager;

    }

    @Override
    public String execute(Map<String, String> parameters, String body, ConversionContext context) throws MacroExecutionException {

        final Map contextMap = MacroUtils.defaultVelocityContext();
        // Without a content entity in the conversion context there is no page id, so the shared
        // error template is rendered instead.
        if (context.getEntity() == null)
            return VelocityUtils.getRenderedTemplate(TEMPLATE_ERROR, contextMap);

        Long contentId = context.getEntity().getContentId().asLong();
        // Translations are keyed by the page's content id, not by a term id.
        List<TermTranslationObject> translations = TermStore.getTermTranslationsByPageId(ao, contentId);
        contextMap.put("translations", translations);

        // The template gets edit permission on the page as author, checked for whoever is signed
        // in on this thread.
        boolean author =permissionManager.hasPermission(AuthenticatedUserThreadLocal.get(), Permission.EDIT, context.getEntity());
        contextMap.put("author", author);

        return VelocityUtils.getRenderedTemplate(TEMPLATE, contextMap);
    }

    @Override
    public BodyType getBodyType() {
        return BodyType.NONE;
    }

    @Override
    public OutputType getOutputType() {
        return OutputType.BLOCK;
    }

}
