/*
 * Renders the information panel of a glossary term page. It finds the term stored for the current
 * page and its status, works out whether the viewer may review or edit it and which optional term
 * fields are switched on, then renders these through a Velocity template. Reviewer rights come
 * first from a global list of reviewer groups and, failing that, from the groups attached to the
 * term's domain. Like the list macro it stops at a notice when the add-on may not be shown. Each
 * full render writes two usage records: one for the viewer, and one for the term and page version.
 */
package com.alroro.atlassian.confluence.glossary.macros;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.renderer.radeox.macros.MacroUtils;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.confluence.util.velocity.VelocityUtils;
import com.atlassian.core.util.StringUtils;
import com.alroro.atlassian.confluence.glossary.dao.TermBeanObject;
import com.alroro.atlassian.confluence.glossary.dao.TermConfigStore;
import com.alroro.atlassian.confluence.glossary.dao.TermMetaConfigBean;
import com.alroro.atlassian.confluence.glossary.dao.TermMetaConfigStore;
import com.alroro.atlassian.confluence.glossary.dao.TermMetricBean;
import com.alroro.atlassian.confluence.glossary.dao.TermMetricPlusBean;
import com.alroro.atlassian.confluence.glossary.manager.ServletManager;
import com.alroro.atlassian.confluence.glossary.rest.Domain.GlossaryDomainBean;
import com.alroro.atlassian.confluence.glossary.rest.Domain.GlossaryDomainStore;
import com.alroro.atlassian.confluence.glossary.rest.TermStore;
import com.alroro.atlassian.confluence.glossary.rest.metric.TermMetricPlusStore;
import com.alroro.atlassian.confluence.glossary.rest.metric.TermMetricStore;
import com.alroro.atlassian.confluence.glossary.rest.workflow.StatusBean;
import com.alroro.atlassian.confluence.glossary.rest.workflow.StatusStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class TermInfoMacro implements Macro {
    private static final String TEMPLATE = "macros/termInfo.vm";
    private static final String TEMPLATE_ERROR = "macros/termInfo_error.vm";

    private final ActiveObjects ao;
    private final BandanaManager bandanaManager;
    private final UserAccessor userAccessor;
    private final PermissionManager permissionManager;
    private final ServletManager servletManager;
    private final PageManager pageManager;

    public TermInfoMacro(ActiveObjects ao, BandanaManager bandanaManager, UserAccessor userAccessor,
                         PermissionManager permissionManager, ServletManager servletManager, PageManager pageManager) {
        this.ao = ao;
        this.bandanaManager = bandanaManager;
        this.userAccessor = userAccessor;
        this.permissionManager = permissionManager;
        this.servletManager = servletManager;
        this.pageManager = pageManager;
    }

    @Override
    public String execute(Map<String, String> parameters, String body, ConversionContext context) throws MacroExecutionException {

        final Map contextMap = MacroUtils.defaultVelocityContext();

        // The display check comes first, so without a valid license nothing is looked up or
        // recorded.
        if (!servletManager.shouldDisplay()) {
            contextMap.put("title", "Glossary add-on");
            contextMap.put("text", "Glossary Evaluation License Expired or Missing. Please contact your system administrator.");
            return VelocityUtils.getRenderedTemplate("macros/purchase-lic.vm", contextMap);
        }


        // A page that has not been saved yet has no content id, so the error template is rendered,
        // because the term lookup needs that id.
        if (context.getEntity().getContentId() == null)
            return VelocityUtils.getRenderedTemplate(TEMPLATE_ERROR, contextMap);


        Long contentId = context.getEntity().getContentId().asLong();
        // Group membership below is checked against the user name read here.
        String username = AuthenticatedUserThreadLocal.getUsername();

        // The term is keyed by the page's content id, and its status id then selects the status
        // shown.
        TermBeanObject term = TermStore.getTermByPageId(ao, contentId);
        contextMap.put("term", term);

        StatusBean statusBean = StatusStore.getStatus(ao, term.getStatusId());
        contextMap.put("statusBean", statusBean);

        //permissions
        boolean reviewer = false;
        //Old reviewers

        List<String> oldReviewers = new ArrayList<String>();
        // Reviewer groups are read from a global Bandana setting as one comma-separated string of
        // group names. When the setting is unset the list stays empty and only the domain groups
        // count.
        if (bandanaManager.getValue(new ConfluenceBandanaContext("com.alroro.atlassian.confluence.wglossary"), "glossaryReviewers") != null) {
            String glossaryReviewers = (String) bandanaManager.getValue(new ConfluenceBandanaContext("com.alroro.atlassian.confluence.wglossary"), "glossaryReviewers");
            oldReviewers = new ArrayList<String>(Arrays.asList(StringUtils.splitCommaSeparatedString(glossaryReviewers)));
        }



        // Membership in any one listed group is enough, so the loop stops at the first match.
        for (String groupName : oldReviewers) {
            if (userAccessor.hasMembership(groupName, username)) {
                reviewer = true;
                break;
            }
        }
        // Domain groups are consulted only when no global group matched, and only if the domain's
        // group string is set.
        if (!reviewer) {
            GlossaryDomainBean domainBean = GlossaryDomainStore.getDomain(ao, term.getDomain().getId().intValue());
            if (domainBean.getGroups() != null && domainBean.getGroups() != "") {
                for (String groupName : Arrays.asList(StringUtils.splitCommaSeparatedString(domainBean.getGroups()))) {
                    if (userAccessor.hasMembership(groupName, username)) {
                        reviewer = true;
                        break;
                    }
                }
            }
        }
        contextMap.put("reviewer", reviewer);

        boolean author = false;
        ConfluenceUser currentUser = AuthenticatedUserThreadLocal.get();
        if (currentUser != null) {
            // Author means edit permission on this page; an anonymous viewer has no user object,
            // so author stays false.
            author = permissionManager.hasPermission(currentUser, Permission.EDIT, context.getEntity());

        }
        contextMap.put("author", author);


        String glossaryEnableLanguages = TermConfigStore.getEnabledLanguages(ao);
        contextMap.put("glossaryEnableLanguages", glossaryEnableLanguages);

        // The owner and source field switches come from one config record stored under a fixed
        // global key, not from the page's space.
        TermMetaConfigBean termMetaConfigBean = TermMetaConfigStore.getTermConfigBySpaceKey(ao, "WGLOSSARYGLOBAL8CONFIG");
        contextMap.put("termOwner", termMetaConfigBean.isOwnerEnabled());
        contextMap.put("termSource", termMetaConfigBean.isSourceEnabled());

        // The page is loaded only to record its current version in the term metric.
        Page page = pageManager.getPage(contentId);

        TermMetricPlusBean termMetricPlusBean;
        TermMetricBean termMetricBean;
        // Both records are built per viewer. Anonymous viewers share the name AnonymousUser, and
        // signed-in viewers use the user object fetched above.
        if (AuthenticatedUserThreadLocal.isAnonymousUser()) {
            termMetricPlusBean = new TermMetricPlusBean("AnonymousUser", 0, 0, 1, new Date());
            termMetricBean = new TermMetricBean(Long.valueOf(term.getId()), contentId, term.getSpaceKey(), 1, 0, new Date(), page.getVersion(), "AnonymousUser");
        } else {
            termMetricPlusBean = new TermMetricPlusBean(currentUser.getName(), 0, 0, 1, new Date());
            termMetricBean = new TermMetricBean(Long.valueOf(term.getId()), contentId, term.getSpaceKey(), 1, 0, new Date(), page.getVersion(), currentUser.getName());
        }
        TermMetricPlusStore.updateTermMetricPlus(ao, termMetricPlusBean);
        // The per-term record carries the term id, page id, space key and page version, so usage
        // is kept apart per term and per page version.
        TermMetricStore.updateTermMetric(ao, termMetricBean);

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
