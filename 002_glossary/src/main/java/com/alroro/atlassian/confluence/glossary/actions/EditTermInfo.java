/*
 * Loads everything the term edit page needs. This covers the term named by the termId parameter,
 * all domains and languages, and the multi-domain setting. It also loads the sorted sources and
 * the source and owner field switches from the meta config stored under a fixed key. The view
 * reads these through getters and calls checkTermDomain for each domain to mark the term's
 * secondary domains. execute must run first, because checkTermDomain reads the term field.
 */
package com.alroro.atlassian.confluence.glossary.actions;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.spaces.actions.AbstractSpaceAction;
import com.atlassian.core.filters.ServletContextThreadLocal;
import com.atlassian.core.util.StringUtils;
import com.alroro.atlassian.confluence.glossary.dao.TermBeanObject;
import com.alroro.atlassian.confluence.glossary.dao.TermConfigStore;
import com.alroro.atlassian.confluence.glossary.dao.TermMetaConfigBean;
import com.alroro.atlassian.confluence.glossary.dao.TermMetaConfigStore;
import com.alroro.atlassian.confluence.glossary.model.GTSource;
import com.alroro.atlassian.confluence.glossary.rest.Domain.GlossaryDomainBean;
import com.alroro.atlassian.confluence.glossary.rest.Domain.GlossaryDomainStore;
import com.alroro.atlassian.confluence.glossary.rest.TermStore;
import com.alroro.atlassian.confluence.glossary.rest.language.GlossaryLanguageBean;
import com.alroro.atlassian.confluence.glossary.rest.language.GlossaryLanguageStore;
import com.alroro.atlassian.confluence.glossary.rest.source.GlossarySourceStore;

import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Management of Edit Term Easy page
 * 
 */
public class EditTermInfo extends AbstractSpaceAction {
    private static final long serialVersionUID = 1L;
    private final ActiveObjects ao;
    /**
     * Set by execute and read by checkTermDomain, so it is null before execute runs.
     */
    private TermBeanObject term;

	private List<GlossaryDomainBean> domains;
	private List<GlossaryLanguageBean> languages;
	private String glossaryMultiDomains;
	private List<GTSource> sourcesField;
	private boolean glossaryEnableSourcesField;
	private boolean glossaryEnableOwnerField;



	public EditTermInfo(ActiveObjects ao) {
		this.ao = ao;
	}

	@Override
	public String execute() throws Exception {

		HttpServletRequest request = ServletContextThreadLocal.getRequest();

		String termId = request.getParameter("termId");

		// Throws NumberFormatException when termId is missing or not numeric.
		term = TermStore.getTermById(ao, Long.valueOf(termId));

		domains = GlossaryDomainStore.getDomains(ao);
		languages = GlossaryLanguageStore.getAllLanguages(ao);
		glossaryMultiDomains = TermConfigStore.getMultiDomains(ao);

		sourcesField = GlossarySourceStore.getSortedSources(ao);
		// The switches come from the config stored under the fixed key "WGLOSSARYGLOBAL8CONFIG",
		// not from the space of the request.
		TermMetaConfigBean termMetaConfigBean = TermMetaConfigStore.getTermConfigBySpaceKey(ao,"WGLOSSARYGLOBAL8CONFIG");
		glossaryEnableSourcesField = termMetaConfigBean.isSourceEnabled();
		glossaryEnableOwnerField = termMetaConfigBean.isOwnerEnabled();


		return SUCCESS;
	}

	public List<GTSource> getSourcesField() {
		return sourcesField;
	}

	public boolean isGlossaryEnableSourcesField() {
		return glossaryEnableSourcesField;
	}

	public boolean isGlossaryEnableOwnerField() {
		return glossaryEnableOwnerField;
	}

	public List<GlossaryDomainBean> getDomains() {
		return domains;
	}

	public List<GlossaryLanguageBean> getLanguages() {
		return languages;
	}

	public TermBeanObject getTerm() {
		return term;
	}

	public String getGlossaryMultiDomains() {
		return glossaryMultiDomains;
	}

	/**
	 * Returns true only when domainId appears among the term's comma-separated secondary domain
	 * ids. For secondary ids "3, 12" and domainId 12, the split yields "3" and " 12", trimming
	 * gives "12", and that equals String.valueOf(12).
	 */
	public boolean checkTermDomain(long domainId) {

		if (term.getSecondaryDomainsId() != null) {

			List<String> domainsIdAsString = Arrays.asList(StringUtils.splitCommaSeparatedString(term.getSecondaryDomainsId()));
			// The list from Arrays.asList is fixed-size but allows replaceAll, which sets elements
			// in place; without the trim, " 12" would never match "12".
			domainsIdAsString.replaceAll(String::trim);
			if (domainsIdAsString.contains(String.valueOf(domainId))) {
				return true;
			}
		}
		// A null secondary-domain string also lands here and yields false.
		return false;
	}
}
