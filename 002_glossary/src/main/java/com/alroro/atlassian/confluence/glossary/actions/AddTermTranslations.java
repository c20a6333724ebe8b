/*
 * Prepares the form for adding translations to a glossary term. It looks up the term stored for
 * the request's pageId and builds a list of pages to exclude: the term's own page plus every page
 * id already in its comma-separated translations. TermStore returns the remaining terms as
 * candidates, which the view reads through getTerms along with the term's id.
 */
package com.alroro.atlassian.confluence.glossary.actions;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.spaces.actions.AbstractSpaceAction;
import com.atlassian.core.filters.ServletContextThreadLocal;
import com.atlassian.core.util.StringUtils;
import com.alroro.atlassian.confluence.glossary.dao.TermBeanObject;
import com.alroro.atlassian.confluence.glossary.dao.TermTranslationObject;
import com.alroro.atlassian.confluence.glossary.rest.TermStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * Management of add  translation to a term
 * @category action
 *
 */
public class AddTermTranslations extends AbstractSpaceAction {
    private static final long serialVersionUID = 1L;

    private final ActiveObjects ao;
    private final PageManager pageManager;

    /**
     * Candidate terms the user can pick as translations; null until execute has run.
     */
    private Set<TermTranslationObject> terms;
    private long termId;



	public AddTermTranslations(ActiveObjects ao, PageManager pageManager) {
		this.ao = ao;
		this.pageManager = pageManager;
	}

	@Override
	public String execute() throws Exception {

		final HttpServletRequest request = ServletContextThreadLocal.getRequest();

		String pageId = request.getParameter("pageId");

		// Long.valueOf throws NumberFormatException when the pageId parameter is missing or not
		// numeric, so the action fails before any lookup.
		TermBeanObject term = TermStore.getShortTermByPageId(ao, Long.valueOf(pageId));
		// The term's own page goes in first so the term is never offered as a translation of
		// itself.
		List<Page> excludesPages = new ArrayList<Page>();
		excludesPages.add(pageManager.getPage(Long.valueOf(pageId)));
		if (term.getTranslations()!= null && term.getTranslations()!= "") {
			// Translations hold page ids separated by commas, e.g. "12, 34" excludes pages 12 and
			// 34; each entry is trimmed before parsing and empty entries are skipped.
			for(String i: StringUtils.splitCommaSeparatedString(term.getTranslations())){
				if (!i.isEmpty()){
					Page page = pageManager.getPage(Long.valueOf(i.trim()));
					excludesPages.add(page);
				}
			}
		}

		terms = TermStore.getTermsNameAsString(ao,excludesPages);
		termId = term.getId();


		return SUCCESS;
	}



	public Set<TermTranslationObject> getTerms() {
		return terms;
	}



	public long getTermId() {
		return termId;
	}

}
