/*
 * Prepares the data for the glossary view page and returns the result the page is rendered with.
 * execute first checks whether the page may be shown at all and whether a user is logged in. Only
 * then does it load domains, languages, statuses and sources, and give a workflow status to older
 * terms that lack one. It also builds the "Add term" button from the global config and records a
 * metric entry. The fields it fills are read by the template through the getters, so they hold
 * values only after execute returns "success".
 */
package com.alroro.atlassian.confluence.glossary.actions;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.spi.DatabaseType;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.spaces.actions.AbstractSpaceAction;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.velocity.htmlsafe.HtmlFragment;
import com.alroro.atlassian.confluence.glossary.dao.TermConfigBean;
import com.alroro.atlassian.confluence.glossary.dao.TermConfigStore;
import com.alroro.atlassian.confluence.glossary.dao.TermMetaConfigBean;
import com.alroro.atlassian.confluence.glossary.dao.TermMetaConfigStore;
import com.alroro.atlassian.confluence.glossary.dao.TermMetricPlusBean;
import com.alroro.atlassian.confluence.glossary.manager.ServletManager;
import com.alroro.atlassian.confluence.glossary.manager.VelocityHelper;
import com.alroro.atlassian.confluence.glossary.model.GTDomain;
import com.alroro.atlassian.confluence.glossary.model.GTLanguage;
import com.alroro.atlassian.confluence.glossary.model.GTSource;
import com.alroro.atlassian.confluence.glossary.model.GTerm;
import com.alroro.atlassian.confluence.glossary.rest.Domain.GlossaryDomainStore;
import com.alroro.atlassian.confluence.glossary.rest.TermStore;
import com.alroro.atlassian.confluence.glossary.rest.language.GlossaryLanguageStore;
import com.alroro.atlassian.confluence.glossary.rest.metric.TermMetricPlusStore;
import com.alroro.atlassian.confluence.glossary.rest.source.GlossarySourceStore;
import com.alroro.atlassian.confluence.glossary.rest.workflow.StatusBean;
import com.alroro.atlassian.confluence.glossary.rest.workflow.StatusStore;

import java.util.Date;
import java.util.List;

/**
 * Provide glossary view.
 */

public class GlossaryView extends AbstractSpaceAction {

    private static final long serialVersionUID = 1L;

    private final ActiveObjects ao;
    private final ServletManager servletManager;

    /**
     * Stays null when the global config names no default space, or names "none" or an empty
     * string, so the template must allow for a missing button.
     */
    private HtmlFragment html;
    private String glossaryEnableLanguages;
    private boolean hasGlossaryManager;
    private boolean glossaryEnableSourcesField;
    private List<GTSource> sourcesField;
    private List<GTDomain> domains;
    private List<GTLanguage> languages;
    private List<StatusBean> status;

    public GlossaryView(ActiveObjects ao, ServletManager servletManager) {
        this.ao = ao;
        this.servletManager = servletManager;
    }

    public String execute() throws Exception {
        // Returning here comes before any store read or metric write, so a hidden page changes
        // nothing.
        if(!servletManager.shouldDisplay())
        {
            return "error";
        }
        TermMetricPlusBean termMetricPlusBean;
        ConfluenceUser currentUser = AuthenticatedUserThreadLocal.get();
        // Requests with no logged-in user get the "input" result and load no data.
        if (currentUser == null) {
            return "input";
        }

        hasGlossaryManager = servletManager.hasGlossaryManagerPermission();
        domains = GlossaryDomainStore.getSortedDomains(ao);
        languages = GlossaryLanguageStore.getSortedLanguages(ao);
        status = StatusStore.getAllStatus(ao);
        
        // Terms without a workflow status get one derived from their legacy approved flag
        if(TermStore.isStatusIdNA(ao))
        {
        	// The database type is passed on to each status lookup by name.
        	DatabaseType databaseType = servletManager.getTenant();
        	
        	GTerm[] terms = TermStore.getAllGTerms(ao);
        	// Both status ids are looked up once, before the loop. Each term then needs only one
        	// update call.
        	long proposedStatusId = StatusStore.getStatusByName(ao, "Proposed", databaseType).getId();
        	long approvedStatusId = StatusStore.getStatusByName(ao, "Approved", databaseType).getId();
        	
        	for(GTerm term: terms)
        	{
        		// Only terms with a status id of 0 or less are changed. For example, a term with
        		// status id 0 and getStatus() true is given the "Approved" id, while one with
        		// getStatus() false is given the "Proposed" id. Terms that already have a positive
        		// id keep it.
        		if(term.getStatusId() <= 0)
        		{
        			if(term.getStatus())
        			{
        				// The Long term id is narrowed with intValue() before it is passed to
        				// updateTermStatus.
        				TermStore.updateTermStatus(ao, term.getId().intValue(), approvedStatusId);
        			}
        			else
        			{
        				TermStore.updateTermStatus(ao, term.getId().intValue(), proposedStatusId);
        			}
        		}
        	}
        }

        String glossaryDefaultSpace = null;
        // The default space comes from the config row stored under a fixed global key, not from
        // the space this action runs in.
        TermConfigBean configBean = TermConfigStore.getTermConfigBySpaceKey(ao,"WGLOSSARYGLOBAL8CONFIG");

        if (configBean != null && configBean.getDefaultSpace() != null) {
            glossaryDefaultSpace = configBean.getDefaultSpace();
        }

        if (currentUser != null) {
            if (glossaryDefaultSpace != null) {
                // For example, a default space of "DOCS" yields a button that creates the
                // glossary-term blueprint in space DOCS.
                if (!glossaryDefaultSpace.equals("none") && !glossaryDefaultSpace.isEmpty()) {
                    // A new, unsaved Page serves only as the render context for the conversion.
                    Page page = new Page();
                    String macroBody = "<ac:structured-macro ac:name='create-from-template'>" +
                            "<ac:parameter ac:name='spaceKey'>" +
                            "<ri:space ri:space-key='" + glossaryDefaultSpace + "' /></ac:parameter>" +
                            "<ac:parameter ac:name='blueprintModuleCompleteKey'>com.alroro.atlassian.confluence.wglossary:glossary-term</ac:parameter>" +
                            "<ac:parameter ac:name='buttonLabel'>Add term</ac:parameter>" +
                            "</ac:structured-macro>";
                    // The macro markup is converted from storage format into view HTML that the
                    // template can output directly.
                    html = VelocityHelper.convertStorageToView(macroBody, page);
                }
            }
        }

        glossaryEnableLanguages = TermConfigStore.getEnabledLanguages(ao);
        sourcesField = GlossarySourceStore.getSortedSources(ao);
        TermMetaConfigBean termMetaConfigBean = TermMetaConfigStore.getTermConfigBySpaceKey(ao, "WGLOSSARYGLOBAL8CONFIG");
        // The meta config row for the global key is used without a null check, so it must exist.
        glossaryEnableSourcesField = termMetaConfigBean.isSourceEnabled();

        if (currentUser != null) {
            // One metric bean is built per successful view, keyed by the user's name and stamped
            // with the current time.
            termMetricPlusBean = new TermMetricPlusBean(currentUser.getName(), 1, 0, 0, new Date());
        } else {
            termMetricPlusBean = new TermMetricPlusBean("AnonymousUser", 1, 0, 0, new Date());
        }
        // This write runs on every successful execute, including each reload of the page.
        TermMetricPlusStore.updateTermMetricPlus(ao, termMetricPlusBean);

        return "success";
    }

    public boolean isGlossaryEnableSourcesField() {
        return glossaryEnableSourcesField;
    }

    public List<GTSource> getSourcesField() {
        return sourcesField;
    }

    public boolean isHasGlossaryManager() {
        return hasGlossaryManager;
    }

    public HtmlFragment getHtml() {
        return html;
    }

    public String getGlossaryEnableLanguages() {
        return glossaryEnableLanguages;
    }

    public List<GTDomain> getDomains() {
        return domains;
    }

    public List<GTLanguage> getLanguages() {
        return languages;
    }

	/**
	 * @return the status
	 */
	public List<StatusBean> getStatus() {
		return status;
	}
}
