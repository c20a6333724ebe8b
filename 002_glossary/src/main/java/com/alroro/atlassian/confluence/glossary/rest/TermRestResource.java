/*
 * Exposes the glossary as a JSON REST API under /terms. Read handlers list, search and highlight
 * terms, and write handlers change term metadata, highlight and glossary settings, reviewer
 * groups, index rebuilds and a term's review status. Each handler mostly hands its work to static
 * store classes that take the ActiveObjects handle, while Bandana holds the reviewer groups and a
 * staged translations import. Most write handlers first ask ServletManager for glossary-manager
 * rights, or check Confluence EDIT or space ADMINISTER permission, and answer a refusal with HTTP
 * 200 and the text Permission denied rather than an error status. Search handlers also record a
 * usage metric for the caller, and every response carries a no-cache header.
 */
package com.alroro.atlassian.confluence.glossary.rest;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.spi.TenantAwareDataSourceProvider;
import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.core.util.StringUtils;
import com.atlassian.plugins.rest.common.security.AnonymousAllowed;
import com.atlassian.sal.api.message.I18nResolver;
import com.atlassian.tenancy.api.Tenant;
import com.atlassian.tenancy.api.TenantAccessor;
import com.alroro.atlassian.confluence.glossary.dao.HighlightTermsListDomainBean;
import com.alroro.atlassian.confluence.glossary.dao.ListTermsHighlight;
import com.alroro.atlassian.confluence.glossary.dao.TermConfigStore;
import com.alroro.atlassian.confluence.glossary.dao.TermFullDisplayBean;
import com.alroro.atlassian.confluence.glossary.dao.TermMetaConfigBean;
import com.alroro.atlassian.confluence.glossary.dao.TermMetaConfigStore;
import com.alroro.atlassian.confluence.glossary.dao.TermMetricPlusBean;
import com.alroro.atlassian.confluence.glossary.dao.TermTranslationsImport;
import com.alroro.atlassian.confluence.glossary.dao.TermBeanObject;
import com.alroro.atlassian.confluence.glossary.dao.TermsListBean;
import com.alroro.atlassian.confluence.glossary.manager.ServletManager;
import com.alroro.atlassian.confluence.glossary.model.GTerm;
import com.alroro.atlassian.confluence.glossary.rest.Domain.GlossaryDomainBean;
import com.alroro.atlassian.confluence.glossary.rest.Domain.GlossaryDomainStore;
import com.alroro.atlassian.confluence.glossary.rest.metric.TermMetricPlusStore;
import com.alroro.atlassian.confluence.glossary.rest.workflow.StatusBean;
import com.alroro.atlassian.confluence.glossary.rest.workflow.StatusLogBean;
import com.alroro.atlassian.confluence.glossary.rest.workflow.StatusLogStore;
import com.alroro.atlassian.confluence.glossary.rest.workflow.StatusStore;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.CacheControl;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

/**
 * The REST framework builds this resource with its collaborators passed to the constructor. Apart
 * from the shared CacheControl, it keeps no state between requests.
 */
@Produces("application/json")
@Path("/terms")
public class TermRestResource {

    /**
     * Set to no-cache once in the constructor and attached to every response, including refusals
     * and the 400 replies of the status endpoints, so clients don't reuse a stale list or setting.
     */
    CacheControl cacheControl;
    private final ActiveObjects ao;
    private final PageManager pageManager;
    private final BandanaManager bandanaManager;
    private final TenantAwareDataSourceProvider tenantAwareDataSourceProvider;
    private final TenantAccessor tenantAccessor;
    private final ServletManager servletManager;
    private final PermissionManager permissionManager;
    private final SpaceManager spaceManager;
    private final I18nResolver i18nResolver;


    /**
     * Collaborators are stored without null checks, so each handler assumes the ones it uses were
     * injected.
     */
    public TermRestResource(ActiveObjects ao, PageManager pageManager, BandanaManager bandanaManager, TenantAwareDataSourceProvider tenantAwareDataSourceProvider,
                            TenantAccessor tenantAccessor, ServletManager servletManager, PermissionManager permissionManager, SpaceManager spaceManager, I18nResolver i18nResolver) {
        this.ao = ao;
        this.pageManager = pageManager;
        this.bandanaManager = bandanaManager;
        this.tenantAwareDataSourceProvider = tenantAwareDataSourceProvider;
        this.tenantAccessor = tenantAccessor;
        this.servletManager = servletManager;
        this.permissionManager = permissionManager;
        this.spaceManager = spaceManager;
        this.i18nResolver = i18nResolver;
        cacheControl = new CacheControl();
        cacheControl.setNoCache(true);
    }

    /**
     * Open to anonymous callers, and unlike the search handlers it records no metric. startIndex
     * pages through the results and becomes 0 when absent, as JAX-RS does for a missing primitive
     * int parameter.
     */
    @GET
    @AnonymousAllowed
    public Response getAllTerms(@QueryParam("spaceKey") final String spaceKey, @QueryParam("startIndex") final int startIndex, @QueryParam("displayOrder") String displayOrder, @Context HttpServletRequest request) {
        TermsListBean termsListBean;
        // displayOrder must be sent, because equals is called on it directly. Only the exact value
        // chrono selects getTerms, so alpha, Chrono or any other value falls back to alphabetical
        // order.
        if (displayOrder.equals("chrono")) {
            termsListBean = TermStore.getTerms(ao, spaceKey, startIndex, i18nResolver);
        } else {
            termsListBean = TermStore.getTermsbyAlphaOrder(ao, spaceKey, startIndex, i18nResolver);
        }
        return Response.ok(termsListBean).cacheControl(cacheControl).build();
    }

    /**
     * Filters a space's terms by status, domain and language ids, each 0 when its parameter is
     * missing. What 0 means as a filter is left to TermStore.
     */
    @GET
    @AnonymousAllowed
    @Path("/search")
    public Response getTermsByQuery(@QueryParam("statusId") final int statusId, @QueryParam("domainId") final int domainId, @QueryParam("languageId") final int languageId, @QueryParam("spaceKey") final String spaceKey, @QueryParam("startIndex") final int startIndex, @QueryParam("displayOrder") final String displayOrder, @Context HttpServletRequest request) {
        TermsListBean termsListBean;
        // Same chrono test as getAllTerms. The alphabetical query takes the filters without the
        // extra fixed argument that the chronological one receives.
        if (displayOrder.equals("chrono")) {
            termsListBean = TermStore.getTermsByQuery(ao, spaceKey, startIndex, statusId, domainId, languageId, 0, i18nResolver);
        } else {
            termsListBean = TermStore.getTermsByQueryByAlphaOrder(ao, spaceKey, startIndex, statusId, domainId, languageId, i18nResolver);
        }

        // Recorded only after the query returns, so a query that throws adds nothing to the usage
        // count.
        updateMetricPlus();
        return Response.ok(termsListBean).cacheControl(cacheControl).build();
    }

    @GET
    @AnonymousAllowed
    @Path("/search/term")
    public Response getTermsByTermName(@QueryParam("termName") final String termName, @Context HttpServletRequest request) {
        // The loop keeps only the last tenant the accessor yields. With no tenants available,
        // tenant stays null and is passed on as null.
        Tenant tenant = null;
        for (Iterator<Tenant> i = tenantAccessor.getAvailableTenants().iterator(); i.hasNext(); ) {
            tenant = i.next();
        }
        // Appending % turns the name into a prefix pattern: termName API becomes API%, matching
        // terms that start with API. A missing termName gives the pattern null%, from Java string
        // concatenation.
        List<TermFullDisplayBean> terms = TermStore.findTermsByName(ao, null, termName + "%", tenantAwareDataSourceProvider, tenant);
        updateMetricPlus();
        return Response.ok(terms).cacheControl(cacheControl).build();
    }

    @GET
    @AnonymousAllowed
    @Path("/fullsearch/term")
    public Response getTermsByFullSearch(@QueryParam("termName") final String termName, @QueryParam("spaceKey") final String spaceKey, @Context HttpServletRequest request) {
        // Uses the same last-tenant choice as the prefix search.
        Tenant tenant = null;
        for (Iterator<Tenant> i = tenantAccessor.getAvailableTenants().iterator(); i.hasNext(); ) {
            tenant = i.next();
        }
        // termName and spaceKey reach globalSearchTerms unchanged, with no pattern added here.
        List<TermFullDisplayBean> terms = TermStore.globalSearchTerms(ao, termName, spaceKey, tenantAwareDataSourceProvider, tenant);
        updateMetricPlus();
        return Response.ok(terms).cacheControl(cacheControl).build();
    }

    @GET
    @AnonymousAllowed
    @Path("search/letter")
    public Response getTermsByLetter(@QueryParam("letter") final String letter, @QueryParam("statusId") final int statusId, @QueryParam("domainId") final int domainId, @QueryParam("languageId") final int languageId, @QueryParam("spaceKey") final String spaceKey, @QueryParam("startIndex") final int startIndex, @QueryParam("displayOrder") final String displayOrder, @Context HttpServletRequest request) {
        // The ordering is passed to the store as a column fragment: chrono gives CREATION_DATE
        // DESC, newest first, and any other value gives NAME. displayOrder must be present for the
        // same reason as in getAllTerms.
        String sortBy = displayOrder.equals("chrono") ? "CREATION_DATE DESC" : "NAME";
        TermsListBean termsListBean = TermStore.getTermsByQueryAndLetter(ao, spaceKey, startIndex, statusId, domainId, languageId, letter, sortBy, i18nResolver);
        updateMetricPlus();
        return Response.ok(termsListBean).cacheControl(cacheControl).build();
    }

    @GET
    @Path("/search/sourcefield")
    public Response getTermsBySourceField(@QueryParam("sourceId") final int sourceId, @QueryParam("spaceKey") final String spaceKey, @Context HttpServletRequest request) {
        TermsListBean termsListBean = TermStore.getTermsBySourceField(ao, spaceKey, sourceId, i18nResolver);
        return Response.ok(termsListBean).cacheControl(cacheControl).build();
    }

    /**
     * Anonymous access is allowed, and no metric is recorded for highlight requests.
     */
    @GET
    @Path("highlight")
    @AnonymousAllowed
    public Response getCompleteTermsAsString(@QueryParam("spaceKey") final String spaceKey) {
        ListTermsHighlight terms = TermStore.getCompleteTermsAsString(ao, spaceKey);
        return Response.ok(terms).cacheControl(cacheControl).build();
    }

    /**
     * Served over GET even though it changes the term.
     */
    @GET
    @Path("term/update/{id}")
    public Response updateTerm(@PathParam("id") final long id, @QueryParam("languageId") final int languageId, @QueryParam("domainsId") final String domainsId, @QueryParam("synonyms") final String synonyms, @QueryParam("abbreviations") final String abbreviations, @QueryParam("forms") final String forms, @QueryParam("sourceId") final long sourceId, @QueryParam("owner") final String owner) {
        // as the term-info macro's author: EDIT on the term's page, or a glossary manager
        GTerm[] term = ao.find(GTerm.class, "ID = ? ", id);
        // The manager check runs first and short-circuits, so managers skip the page lookup. For
        // anyone else, the length test guards term[0], so an unknown id is refused instead of
        // failing. For example, id 42 with no GTerm row and a non-manager caller gives Permission
        // denied.
        if (!servletManager.hasGlossaryManagerPermission() && (term.length == 0 || !permissionManager.hasPermission(AuthenticatedUserThreadLocal.get(), Permission.EDIT, pageManager.getPage(term[0].getPageId())))) {
            return Response.ok("Permission denied").cacheControl(cacheControl).build();
        }
        // Only the id is passed on, not the entity found above, so TermStore loads the term
        // itself. A manager sending an unknown id reaches this call unchanged.
        TermStore.updateTerm(ao, id, languageId, domainsId, synonyms, abbreviations, forms, owner, sourceId);
        return Response.ok("done").cacheControl(cacheControl).build();
    }

    /**
     * Available to any logged-in caller, with no permission check and no space filter.
     */
    @GET
    @Path("highlight/domains")
    public Response getTermsAsStringByDomain() {
        List<HighlightTermsListDomainBean> terms = TermStore.getTermsAsStringByDomain(ao);
        return Response.ok(terms).cacheControl(cacheControl).build();
    }


    /**
     * Applies a translations import staged in Bandana, keyed by term name. It makes no permission
     * check of its own and answers done even when nothing was staged.
     */
    @GET
    @Path("import/translations")
    public Response updateTranslations() {
        // The unchecked cast takes whatever was stored under translations. When no value is
        // stored, the result is null and the whole loop is skipped.
        Map<String, TermTranslationsImport> translationsMap = (Map<String, TermTranslationsImport>) bandanaManager.getValue(new ConfluenceBandanaContext("com.alroro.atlassian.confluence.wglossary.import.translations"), "translations");
        if (translationsMap != null && !translationsMap.isEmpty()) {
            for (String termName : translationsMap.keySet()) {
                String spaceKey = translationsMap.get(termName).getSpaceKey();
                // A term is matched by page title within the space recorded for its entry. Entries
                // whose page is missing are skipped without any report.
                Page page = pageManager.getPage(spaceKey, termName);
                if (page != null) {
                    long termPageId = page.getId();
                    String translations = translationsMap.get(termName).getTranslations();
                    List<String> translationsPageIdList = new ArrayList<>();
                    // Each translation name resolves first to a page in the same space, otherwise
                    // to a GTerm looked up by name, whose page id is used. Names matching neither
                    // are dropped. Example: Auto as a page with id 123 and Voiture known only as a
                    // term on page 456 produce the ids 123 and 456.
                    for (String translationName : StringUtils.splitCommaSeparatedString(translations)) {
                        Page translationsPage = pageManager.getPage(spaceKey, translationName);
                        if (translationsPage != null) {
                            translationsPageIdList.add(translationsPage.getIdAsString());
                        } else {
                            GTerm gTerm = TermStore.getTermByName(ao, translationName);
                            if (gTerm != null) {
                                translationsPageIdList.add(String.valueOf(gTerm.getPageId()));
                            }
                        }
                    }
                    // The term page's translations are written even when no name resolved, in
                    // which case the id list is empty.
                    TermStore.updateTermTranslations(ao, termPageId, StringUtils.createCommaSeperatedString(translationsPageIdList));
                }
            }
        }
        // The staged map is not removed from Bandana here, so calling this endpoint again
        // reapplies the same import.
        return Response.ok("done").cacheControl(cacheControl).build();
    }

    @GET
    @Path("highlight/method/{method}")
    public Response setHighlightMethod(@PathParam("method") final String method) {
        // Changes only the global row WGLOSSARYGLOBAL8CONFIG. Unlike the color and case setters,
        // its manager check takes no location.
        if (servletManager.hasGlossaryManagerPermission()) {
            TermConfigStore.updateTermConfigHMethod(ao, "WGLOSSARYGLOBAL8CONFIG", method);
            return Response.ok("done").cacheControl(cacheControl).build();
        }
        return Response.ok("Permission denied").cacheControl(cacheControl).build();
    }

    @GET
    @Path("highlight/color")
    public Response setHighlightColor(@QueryParam("color") final String color, @QueryParam("gLocation") final String gLocation) {
        // The check is scoped to gLocation, which is either the marker W8GLOSSARYGLOBAL or a space
        // key. gLocation must be sent, because equals is called on it below.
        if (servletManager.hasGlossaryManagerPermission(gLocation)) {
            // The marker W8GLOSSARYGLOBAL maps to the global config key WGLOSSARYGLOBAL8CONFIG,
            // and any other value is used as a space key. For example, DOCS updates the row for
            // space DOCS.
            if (gLocation.equals("W8GLOSSARYGLOBAL")) {
                TermConfigStore.updateTermConfigHColor(ao, "WGLOSSARYGLOBAL8CONFIG", color);
            } else {
                // A per-space config is prepared before the setter runs, which the global branch
                // does not need.
                TermConfigStore.createTermConfigBySpaceKeyifNA(ao, gLocation);
                TermConfigStore.updateTermConfigHColor(ao, gLocation, color);
            }
            return Response.ok("done").cacheControl(cacheControl).build();
        }
        return Response.ok("Permission denied").cacheControl(cacheControl).build();
    }

    @GET
    @Path("highlight/sensitivecase")
    public Response setHighlightSensitiveCase(@QueryParam("sensitivecase") final String sensitivecase, @QueryParam("gLocation") final String gLocation) {
        // Same global-or-space dispatch as setHighlightColor, applied to the case-sensitivity
        // flag, which is stored as the raw string sent.
        if (servletManager.hasGlossaryManagerPermission(gLocation)) {
            if (gLocation.equals("W8GLOSSARYGLOBAL")) {
                TermConfigStore.updateTermConfigHCase(ao, "WGLOSSARYGLOBAL8CONFIG", sensitivecase);
            } else {
                TermConfigStore.createTermConfigBySpaceKeyifNA(ao, gLocation);
                TermConfigStore.updateTermConfigHCase(ao, gLocation, sensitivecase);

            }
            return Response.ok("done").cacheControl(cacheControl).build();
        }
        return Response.ok("Permission denied").cacheControl(cacheControl).build();
    }

    @GET
    @Path("highlight/bgcolor")
    public Response setHighlightBgColor(@QueryParam("bgcolor") final String bgcolor, @QueryParam("gLocation") final String gLocation) {
        // Same global-or-space dispatch as setHighlightColor, applied to the background color.
        if (servletManager.hasGlossaryManagerPermission(gLocation)) {
            if (gLocation.equals("W8GLOSSARYGLOBAL")) {
                TermConfigStore.updateTermConfigHBgColor(ao, "WGLOSSARYGLOBAL8CONFIG", bgcolor);
            } else {
                TermConfigStore.createTermConfigBySpaceKeyifNA(ao, gLocation);
                TermConfigStore.updateTermConfigHBgColor(ao, gLocation, bgcolor);
            }
            return Response.ok("done").cacheControl(cacheControl).build();
        }
        return Response.ok("Permission denied").cacheControl(cacheControl).build();
    }

    @GET
    @Path("highlight/auto")
    public Response setAutoHighlight(@QueryParam("auto") final String auto, @QueryParam("gLocation") final String gLocation) {
        // Same global-or-space dispatch as setHighlightColor, applied to the auto-highlight flag.
        if (servletManager.hasGlossaryManagerPermission(gLocation)) {
            if (gLocation.equals("W8GLOSSARYGLOBAL")) {
                TermConfigStore.updateTermConfigAutoH(ao, "WGLOSSARYGLOBAL8CONFIG", auto);
            } else {
                TermConfigStore.createTermConfigBySpaceKeyifNA(ao, gLocation);
                TermConfigStore.updateTermConfigAutoH(ao, gLocation, auto);
            }
            return Response.ok("done").cacheControl(cacheControl).build();

        }
        return Response.ok("Permission denied").cacheControl(cacheControl).build();
    }

    @GET
    @Path("highlight/autoHover")
    public Response setAutoHover(@QueryParam("auto") final String auto, @QueryParam("gLocation") final String gLocation) {
        // Same global-or-space dispatch, applied to the auto-hover flag, which is read from the
        // auto parameter just as in setAutoHighlight.
        if (servletManager.hasGlossaryManagerPermission(gLocation)) {
            if (gLocation.equals("W8GLOSSARYGLOBAL")) {
                TermConfigStore.updateTermConfigAutoHover(ao, "WGLOSSARYGLOBAL8CONFIG", auto);
            } else {
                TermConfigStore.createTermConfigBySpaceKeyifNA(ao, gLocation);
                TermConfigStore.updateTermConfigAutoHover(ao, gLocation, auto);
            }
            return Response.ok("done").cacheControl(cacheControl).build();
        }
        return Response.ok("Permission denied").cacheControl(cacheControl).build();
    }

    @GET
    @Path("config/displayorder")
    public Response setDisplayOrder(@QueryParam("order") final String order) {
        // Global-only setting. The order string is stored as sent, with no check against chrono or
        // other known values.
        if (servletManager.hasGlossaryManagerPermission()) {
            TermConfigStore.updateTermConfigDisplayOrder(ao, "WGLOSSARYGLOBAL8CONFIG", order);
            return Response.ok("done").cacheControl(cacheControl).build();
        }
        return Response.ok("Permission denied").cacheControl(cacheControl).build();
    }

    @GET
    @Path("config/enableMultiDomains")
    public Response setEnableMultiDomains(@QueryParam("multi") final String multi) {
        // Global-only setter. The multi flag is stored as the raw string sent.
        if (servletManager.hasGlossaryManagerPermission()) {
            TermConfigStore.updateTermConfigMultiDomains(ao, "WGLOSSARYGLOBAL8CONFIG", multi);
            return Response.ok("done").cacheControl(cacheControl).build();
        }
        return Response.ok("Permission denied").cacheControl(cacheControl).build();
    }

    @GET
    @Path("config/enableLanguages")
    public Response setEnableLanguages(@QueryParam("enable") final String enable) {
        // Global-only setter. The enable flag is stored as the raw string sent.
        if (servletManager.hasGlossaryManagerPermission()) {
            TermConfigStore.updateTermConfigEnableLanguages(ao, "WGLOSSARYGLOBAL8CONFIG", enable);
            return Response.ok("done").cacheControl(cacheControl).build();
        }
        return Response.ok("Permission denied").cacheControl(cacheControl).build();
    }

    @GET
    @Path("config/permissions")
    public Response setPermissionsGroups(@QueryParam("groups") final String groups) {
        // The groups string is handed to the global config unparsed.
        if (servletManager.hasGlossaryManagerPermission()) {
            TermConfigStore.updateTermConfigPermissionsGroups(ao, "WGLOSSARYGLOBAL8CONFIG", groups);
            return Response.ok("done").cacheControl(cacheControl).build();
        }
        return Response.ok("Permission denied").cacheControl(cacheControl).build();
    }

    @GET
    @Path("config/defaultspace")
    public Response updateTermCreationDefaultSpace(@QueryParam("defaultspace") final String defaultspace) {
        if (servletManager.hasGlossaryManagerPermission()) {
            String tempDefaultspace = defaultspace;
            // The literal none means clear the setting and becomes null before storing.
            // defaultspace must be sent, because equals is called on it.
            if (tempDefaultspace.equals("none")) {
                tempDefaultspace = null;
            }
            TermConfigStore.updateTermCreationDefaultSpace(ao, "WGLOSSARYGLOBAL8CONFIG", tempDefaultspace);
            return Response.ok("done").cacheControl(cacheControl).build();
        }
        return Response.ok("Permission denied").cacheControl(cacheControl).build();
    }

    @GET
    @Path("config/defaultconfigspace")
    public Response updateTermConfigDefaultSpace(@QueryParam("defaultconfigspace") final String defaultconfigspace) {
        if (servletManager.hasGlossaryManagerPermission()) {
            String tempDefaultSpace = defaultconfigspace;
            if (tempDefaultSpace.equals("none")) {
                tempDefaultSpace = null;
            }
            // Moves the default-config mark by unsetting the old holder first and then setting the
            // new one. Choosing the space that already holds it clears and re-sets it, so the mark
            // stays. Choosing none unsets the old holder and sets nothing, leaving no default.
            String oldDefaultSpaceKey = TermConfigStore.getExistingDefaultSpaceTermConfigSpaceKey(ao);
            if (oldDefaultSpaceKey != null) {
                TermConfigStore.updateTermConfigDefaultSpace(ao, oldDefaultSpaceKey, false);
            }
            if (tempDefaultSpace != null) {
                TermConfigStore.updateTermConfigDefaultSpace(ao, tempDefaultSpace, true);
            }
            return Response.ok("done").cacheControl(cacheControl).build();
        }
        return Response.ok("Permission denied").cacheControl(cacheControl).build();
    }

    @GET
    @Path("config/advanced/resethighlightforall")
    public Response resetHighlightSettingsForAll() {
        if (servletManager.hasGlossaryManagerPermission()) {
            // Resets highlight settings through the store for all configs. The spaces variant
            // below limits the reset to a given set of spaces.
            TermConfigStore.resetHighlightSettings(ao);
            return Response.ok("done").cacheControl(cacheControl).build();
        }
        return Response.ok("Permission denied").cacheControl(cacheControl).build();
    }

    @GET
    @Path("config/advanced/resethighlight")
    public Response resetHighlightSettings(@QueryParam("spaces") final String spaces) {
        if (servletManager.hasGlossaryManagerPermission()) {
            // spaces is handed over as one unparsed string, and its format is up to
            // TermConfigStore.
            TermConfigStore.resetHighlightSettings(ao, spaces);
            return Response.ok("done").cacheControl(cacheControl).build();
        }
        return Response.ok("Permission denied").cacheControl(cacheControl).build();
    }

    @GET
    @Path("reviewers")
    public Response addReviewers(@QueryParam("reviewers") final String reviewers) {
        if (servletManager.hasGlossaryManagerPermission()) {
            // Reviewer groups are kept through Bandana, which is why bandanaManager is passed here
            // and not ao.
            TermStore.addReviewers(bandanaManager, reviewers);
            return Response.ok("done").cacheControl(cacheControl).build();
        }
        return Response.ok("Permission denied").cacheControl(cacheControl).build();
    }

    @DELETE
    @Path("reviewers/{group}")
    public Response deleteReviewer(@PathParam("group") final String group) {
        if (servletManager.hasGlossaryManagerPermission()) {
            // Removes the single reviewer group named in the URL path.
            TermStore.deleteReviewer(bandanaManager, group);
            return Response.ok("done").cacheControl(cacheControl).build();
        }
        return Response.ok("Permission denied").cacheControl(cacheControl).build();
    }

    @GET
    @Path("config/highlight/excludes")
    public Response addHighlightExcludes(@QueryParam("excludes") final String excludes) {
        if (servletManager.hasGlossaryManagerPermission()) {
            TermConfigStore.updateTermConfigHighlightExcludes(ao, "WGLOSSARYGLOBAL8CONFIG", excludes);
            // Answers Done with a capital D, unlike the other setters, which a client comparing
            // the reply text must allow for.
            return Response.ok("Done").cacheControl(cacheControl).build();
        }

        return Response.ok("Permission denied").cacheControl(cacheControl).build();
    }

    @GET
    @Path("config/dashboard/pagenb")
    public Response updateDashboardPageNumber(@QueryParam("number") final int number) {
        if (servletManager.hasGlossaryManagerPermission()) {
            // A missing number parameter arrives as 0, as JAX-RS gives for a primitive int, and is
            // stored unchanged.
            TermConfigStore.updateTermConfigDashboardPageNumber(ao, "WGLOSSARYGLOBAL8CONFIG", number);
            return Response.ok("done").cacheControl(cacheControl).build();
        }
        return Response.ok("Permission denied").cacheControl(cacheControl).build();
    }

    @GET
    @Path("config/dashboard/termcontent")
    public Response updateDashboardTermContent(@QueryParam("termContent") final String termContent) {
        if (servletManager.hasGlossaryManagerPermission()) {
            TermConfigStore.updateTermConfigDashboardTermContent(ao, "WGLOSSARYGLOBAL8CONFIG", termContent);
            return Response.ok("done").cacheControl(cacheControl).build();
        }
        return Response.ok("Permission denied").cacheControl(cacheControl).build();
    }

    @DELETE
    @Path("config/highlight/exclude/{term}")
    public Response removeHighlightExclude(@PathParam("term") final String term) {
        if (servletManager.hasGlossaryManagerPermission()) {
            // Removes one term, taken from the URL path, from the global highlight exclude list.
            TermConfigStore.deleteTermConfigHighlightExclude(ao, "WGLOSSARYGLOBAL8CONFIG", term);
            return Response.ok("done").cacheControl(cacheControl).build();
        }
        return Response.ok("Permission denied").cacheControl(cacheControl).build();
    }

    @GET
    @Path("managers")
    public Response updateManagers(@QueryParam("managers") final String managers) {
        // The manager list is written behind the manager check itself, so only a caller who passes
        // that check reaches this store call.
        if (servletManager.hasGlossaryManagerPermission()) {
            TermConfigStore.updateTermConfigGlossaryManagers(ao, "WGLOSSARYGLOBAL8CONFIG", managers);
            return Response.ok("done").cacheControl(cacheControl).build();
        }
        return Response.ok("Permission denied").cacheControl(cacheControl).build();
    }

    @GET
    @Path("config/space/highfrom")
    public Response setHighFromSpaces(@QueryParam("spaceKey") final String spaceKey, @QueryParam("spaces") final String spaces) {
        // Space-level settings accept either a glossary manager or an administrator of spaceKey.
        // The manager check runs first, so the space is looked up only for non-managers.
        if (servletManager.hasGlossaryManagerPermission() || permissionManager.hasPermission(AuthenticatedUserThreadLocal.get(), Permission.ADMINISTER, spaceManager.getSpace(spaceKey))) {
            TermConfigStore.updateSpaceHighlightFromSpaces(ao, spaceKey, spaces);
            return Response.ok("done").cacheControl(cacheControl).build();
        }
        return Response.ok("Permission denied").cacheControl(cacheControl).build();
    }

    @GET
    @Path("config/space/enablehigh")
    public Response enableHighlighting(@QueryParam("spaceKey") final String spaceKey, @QueryParam("enable") final String enable) {
        // Same manager-or-space-admin rule as setHighlightFromSpaces. The enable string is passed
        // to updateSpaceHDisabled as sent.
        if (servletManager.hasGlossaryManagerPermission() || permissionManager.hasPermission(AuthenticatedUserThreadLocal.get(), Permission.ADMINISTER, spaceManager.getSpace(spaceKey))) {
            TermConfigStore.updateSpaceHDisabled(ao, spaceKey, enable);
            return Response.ok("done").cacheControl(cacheControl).build();
        }
        return Response.ok("Permission denied").cacheControl(cacheControl).build();
    }

    @GET
    @Path("config/space/enablecreation")
    public Response enableTermCreation(@QueryParam("spaceKey") final String spaceKey, @QueryParam("enable") final String enable) {
        // Same manager-or-space-admin rule, here for allowing term creation in the space.
        if (servletManager.hasGlossaryManagerPermission() || permissionManager.hasPermission(AuthenticatedUserThreadLocal.get(), Permission.ADMINISTER, spaceManager.getSpace(spaceKey))) {
            TermConfigStore.updateSpaceTermCreation(ao, spaceKey, enable);
            return Response.ok("done").cacheControl(cacheControl).build();
        }
        return Response.ok("Permission denied").cacheControl(cacheControl).build();
    }

    @GET
    @Path("rebuild/index")
    public Response rebuildIndex() {
        if (servletManager.hasGlossaryManagerPermission()) {
            // Runs the rebuild inside the request, so the reply comes only after TermStore
            // returns.
            TermStore.rebuildIndex(ao, pageManager);
            return Response.ok("done").cacheControl(cacheControl).build();
        }
        return Response.ok("Permission denied").cacheControl(cacheControl).build();
    }

    @GET
    @Path("advanced/rebuild/index")
    public Response advancedRebuildIndex(@QueryParam("label") final String label) {
        if (servletManager.hasGlossaryManagerPermission()) {
            // Unlike rebuildIndex, this also passes the label and the ServletManager to the store.
            TermStore.advancedRebuildIndex(ao, pageManager, servletManager, label);
            return Response.ok("done").cacheControl(cacheControl).build();
        }
        return Response.ok("Permission denied").cacheControl(cacheControl).build();
    }

    @GET
    @Path("advanced/removefrom/index")
    public Response advancedRemovefromIndex(@QueryParam("label") final String label) {
        if (servletManager.hasGlossaryManagerPermission()) {
            // Takes the same label and collaborators as the advanced rebuild, for removal from the
            // index.
            TermStore.advancedRemovefromIndex(ao, pageManager, servletManager, label);
            return Response.ok("done").cacheControl(cacheControl).build();
        }
        return Response.ok("Permission denied").cacheControl(cacheControl).build();
    }

    @DELETE
    @Path("translation/{pageId}/{translationPageId}")
    public Response deleteTranslationFromTerm(@PathParam("pageId") final long pageId, @PathParam("translationPageId") final String translationPageId) {
        // translationPageId stays a String, matching the string page ids that updateTranslations
        // stores.
        if (servletManager.hasGlossaryManagerPermission()) {
            TermStore.deleteTranslationFromBothTerm(ao, pageId, translationPageId);
            return Response.ok("done").cacheControl(cacheControl).build();
        }
        return Response.ok("Permission denied").cacheControl(cacheControl).build();
    }

    @GET
    @Path("meta/owner")
    public Response updateMetaOwnerField(@QueryParam("owner") final String owner) {
        if (servletManager.hasGlossaryManagerPermission()) {
            // Boolean.valueOf gives true only for the text true in any letter case. yes, 1 or a
            // missing value all store false.
            TermMetaConfigStore.updateTermMetaConfigOwner(ao, "WGLOSSARYGLOBAL8CONFIG", Boolean.valueOf(owner));
            return Response.ok("done").cacheControl(cacheControl).build();
        }
        return Response.ok("Permission denied").cacheControl(cacheControl).build();
    }

    @GET
    @Path("meta/source")
    public Response updateMetaSourceField(@QueryParam("source") final String source) {
        if (servletManager.hasGlossaryManagerPermission()) {
            // Same Boolean.valueOf conversion as the owner flag.
            TermMetaConfigStore.updateTermMetaConfigSource(ao, "WGLOSSARYGLOBAL8CONFIG", Boolean.valueOf(source));
            return Response.ok("done").cacheControl(cacheControl).build();
        }
        return Response.ok("Permission denied").cacheControl(cacheControl).build();
    }

    @GET
    @Path("meta/details")
    public Response getMetaOwnerField() {
        // Despite the method name, this returns the whole meta config bean for the global row, and
        // only managers may read it.
        if (servletManager.hasGlossaryManagerPermission()) {
            TermMetaConfigBean termMetaConfigBean = TermMetaConfigStore.getTermConfigBySpaceKey(ao, "WGLOSSARYGLOBAL8CONFIG");
            return Response.ok(termMetaConfigBean).cacheControl(cacheControl).build();
        }
        return Response.ok("Permission denied").cacheControl(cacheControl).build();
    }

    @DELETE
    @Path("config/restore")
    public Response deleteConfig() {
        if (servletManager.hasGlossaryManagerPermission()) {
            // Besides deleting the ActiveObjects config, this sets glossaryReviewers to null in
            // the same Bandana context that isTermReviewer reads. After a restore, that check
            // therefore receives null as the glossary reviewer list.
            TermConfigStore.deleteGTConfig(ao);
            bandanaManager.setValue(new ConfluenceBandanaContext("com.alroro.atlassian.confluence.wglossary"), "glossaryReviewers", null);
            return Response.ok("done").cacheControl(cacheControl).build();
        }
        return Response.ok("Permission denied").cacheControl(cacheControl).build();
    }

    @GET
    @Path("/blueprint/index")
    public Response getIndexPageForSpace(@QueryParam("spaceKey") final String spaceKey, @Context HttpServletRequest request) {
        // Has no manager check; any logged-in caller can look up a space's index page.
        Page page = TermStore.getIndexPage(pageManager, spaceKey);
        if (page != null) {
            return Response.ok(page.getIdAsString()).cacheControl(cacheControl).build();
        }
        // When the space has no index page, a 200 with no entity is sent instead of a 404, so
        // callers must test for an empty reply.
        return Response.ok(null).cacheControl(cacheControl).build();
    }

    @GET
    @Path("/term/status/next/{id}")
    public Response nextStatus(@PathParam("id") final long id, @QueryParam("currentStatusId") final long currentStatusId, @QueryParam("spaceKey") final String spaceKey, @QueryParam("comment") final String comment) {
        // The status is changed only for callers who pass isTermReviewer on this term. Others get
        // Permission denied.
        if (!isTermReviewer(id)) {
            return Response.ok("Permission denied").cacheControl(cacheControl).build();
        }
        // The step is resolved from the client's currentStatusId, not from the status stored on
        // the term.
        StatusBean nextStatus = StatusStore.getNextStatus(ao, currentStatusId);
        if (nextStatus == null) {
            // the first or last status has no step further
            return Response.status(Response.Status.BAD_REQUEST).cacheControl(cacheControl).build();
        }
        // Saves the new status, then writes a log entry recording the term id, space, from and to
        // status ids, comment, the caller's username and the current time. For example,
        // currentStatusId 2 whose next status has id 3 logs 2 to 3 and returns the status with id
        // 3.
        TermStore.updateTermStatus(ao, id, nextStatus.getId());
        String username = AuthenticatedUserThreadLocal.getUsername();
        StatusLogBean statusLogBean = new StatusLogBean(id, spaceKey, currentStatusId, nextStatus.getId(), comment, username, new Date());
        StatusLogStore.createNewStatusLogFromBean(ao, statusLogBean);
        return Response.ok(nextStatus).cacheControl(cacheControl).build();
    }

    @GET
    @Path("/term/status/previous/{id}")
    public Response previousStatus(@PathParam("id") final long id, @QueryParam("currentStatusId") final long currentStatusId, @QueryParam("spaceKey") final String spaceKey, @QueryParam("comment") final String comment) {
        if (!isTermReviewer(id)) {
            return Response.ok("Permission denied").cacheControl(cacheControl).build();
        }
        // Mirror of nextStatus, one step back, with the same 400 reply when there is no earlier
        // status.
        StatusBean previousStatus = StatusStore.getPreviousStatus(ao, currentStatusId);
        if (previousStatus == null) {
            // the first or last status has no step further
            return Response.status(Response.Status.BAD_REQUEST).cacheControl(cacheControl).build();
        }
        // The same save-then-log order as nextStatus, with the previous status as the target.
        TermStore.updateTermStatus(ao, id, previousStatus.getId());
        String username = AuthenticatedUserThreadLocal.getUsername();
        StatusLogBean statusLogBean = new StatusLogBean(id, spaceKey, currentStatusId, previousStatus.getId(), comment, username, new Date());
        StatusLogStore.createNewStatusLogFromBean(ao, statusLogBean);
        return Response.ok(previousStatus).cacheControl(cacheControl).build();
    }

    @GET
    @Path("/term/status/reject/{id}")
    public Response rejectStatus(@PathParam("id") final long id, @QueryParam("currentStatusId") final long currentStatusId, @QueryParam("spaceKey") final String spaceKey, @QueryParam("comment") final String comment) {
        if (!isTermReviewer(id)) {
            return Response.ok("Permission denied").cacheControl(cacheControl).build();
        }
        // There is no step lookup here: the first entry of getAllStatus(ao, false) serves as the
        // rejected status. At least one status must exist, and the list order decides which one is
        // used. Unlike next and previous, there is no 400 branch.
        StatusBean rejectStatus = StatusStore.getAllStatus(ao, false).get(0);
        TermStore.updateTermStatus(ao, id, rejectStatus.getId());
        String username = AuthenticatedUserThreadLocal.getUsername();
        StatusLogBean statusLogBean = new StatusLogBean(id, spaceKey, currentStatusId, rejectStatus.getId(), comment, username, new Date());
        StatusLogStore.createNewStatusLogFromBean(ao, statusLogBean);
        return Response.ok(rejectStatus).cacheControl(cacheControl).build();
    }

    /**
     * The reviewer rule of the term-info macro: members of the glossary's reviewer groups or of the
     * groups of the term's domain, and glossary managers.
     */
    private boolean isTermReviewer(long id) {
        // A missing term, or a domain that isn't found, makes the domain groups null.
        // hasGlossaryReviewerPermission then receives only the Bandana reviewer value.
        TermBeanObject term = TermStore.getTermById(ao, id);
        GlossaryDomainBean domain = term != null ? GlossaryDomainStore.getDomain(ao, term.getDomainId()) : null;
        String glossaryReviewers = (String) bandanaManager.getValue(new ConfluenceBandanaContext("com.alroro.atlassian.confluence.wglossary"), "glossaryReviewers");
        return servletManager.hasGlossaryReviewerPermission(glossaryReviewers, domain != null ? domain.getGroups() : null);
    }

    /**
     * Called by the four search handlers. Each call builds a bean with the values 0, 1, 0 and the
     * current time for the caller, and how these merge with stored data is up to
     * TermMetricPlusStore.
     */
    private void updateMetricPlus() {
        TermMetricPlusBean termMetricPlusBean;
        // Anonymous callers are tested first and all share the single name AnonymousUser, because
        // AuthenticatedUserThreadLocal.get returns no user for them to take a name from.
        if (AuthenticatedUserThreadLocal.isAnonymousUser()) {
            termMetricPlusBean = new TermMetricPlusBean("AnonymousUser", 0, 1, 0, new Date());
        } else {
            ConfluenceUser currentUser = AuthenticatedUserThreadLocal.get();
            termMetricPlusBean = new TermMetricPlusBean(currentUser.getName(), 0, 1, 0, new Date());
        }
        TermMetricPlusStore.updateTermMetricPlus(ao, termMetricPlusBean);
    }

}
