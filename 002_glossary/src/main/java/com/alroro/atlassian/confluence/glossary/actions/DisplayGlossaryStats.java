/*
 * Gathers glossary statistics for display: term counts per status, per domain and per language,
 * plus the enabled-languages setting. TermStore computes each count from the Active Objects store,
 * given the permissionManager inherited from the Confluence action base class and the pageManager.
 * execute fills all four fields in one pass, and they stay null until it runs.
 */
package com.alroro.atlassian.confluence.glossary.actions;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.spaces.actions.AbstractSpaceAction;
import com.alroro.atlassian.confluence.glossary.dao.TermConfigStore;
import com.alroro.atlassian.confluence.glossary.rest.Domain.GlossaryDomainBean;
import com.alroro.atlassian.confluence.glossary.rest.TermStore;
import com.alroro.atlassian.confluence.glossary.rest.language.GlossaryLanguageBean;
import com.alroro.atlassian.confluence.glossary.rest.workflow.StatusBean;

import java.util.List;

/**
 * Management of Display Glossary Statistic
 * 
 */
public class DisplayGlossaryStats extends AbstractSpaceAction {
    private static final long serialVersionUID = 1L;

    private final ActiveObjects ao;
    private final PageManager pageManager;

	private List<StatusBean> statuses;
	private List<GlossaryDomainBean> domains;
	private List<GlossaryLanguageBean> languages;
	private String glossaryEnableLanguages;



	public DisplayGlossaryStats( ActiveObjects ao, PageManager pageManager) {
		this.ao = ao;
		this.pageManager = pageManager;
	}

	@Override
	public String execute() throws Exception {

		// The same permissionManager and pageManager pair is passed to all three counts.
		statuses = TermStore.countStatusesTerms(ao, permissionManager, pageManager);
		domains = TermStore.countDomainsTerms(ao, permissionManager, pageManager);
		languages = TermStore.countLanguagesTerms(ao, permissionManager, pageManager);
		// Kept as the raw configuration string; the view decides how to interpret it.
		glossaryEnableLanguages = TermConfigStore.getEnabledLanguages(ao);

		return SUCCESS;
	}

	public List<StatusBean> getStatuses() {
		return statuses;
	}

	public List<GlossaryDomainBean> getDomains() {
		return domains;
	}

	public List<GlossaryLanguageBean> getLanguages() {
		return languages;
	}

	public String getGlossaryEnableLanguages() {
		return glossaryEnableLanguages;
	}


}
