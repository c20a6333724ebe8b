/*
 * Links a term to translation pages given in the request and spreads the link to related terms. It
 * first stores translationPageIds on the term identified by termId through
 * TermStore.addTermTranslations. It then walks the comma-separated page ids in the returned
 * translations and calls updateTermTranslations with id lists built from translationPageIds and
 * the request's pageId. The pageId, termId and translationPageIds parameters all come from the
 * current thread's request.
 */
package com.alroro.atlassian.confluence.glossary.actions;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.spaces.actions.AbstractSpaceAction;
import com.atlassian.core.filters.ServletContextThreadLocal;
import com.atlassian.core.util.StringUtils;
import com.alroro.atlassian.confluence.glossary.dao.TermBeanObject;
import com.alroro.atlassian.confluence.glossary.model.GTerm;
import com.alroro.atlassian.confluence.glossary.rest.TermStore;

import javax.servlet.http.HttpServletRequest;

/**
 * Management of Edit of an Added translation to a term
 * @category action
 *
 */
public class AddTermTranslationsAction extends AbstractSpaceAction {
    private static final long serialVersionUID = 1L;

    private final ActiveObjects ao;



	public AddTermTranslationsAction(ActiveObjects ao) {
		this.ao = ao;
	}

	@Override
	public String execute() throws Exception {

		final HttpServletRequest request = ServletContextThreadLocal.getRequest();

		String pageId = request.getParameter("pageId");
		String termIdAsString = request.getParameter("termId");
		String translationPageIds = request.getParameter("translationPageIds");
		// Throws NumberFormatException if termId is missing or not numeric, before anything is
		// written.
		long termId = Long.valueOf(termIdAsString);


		// The returned GTerm's translations drive both loops below.
		GTerm currentTerm = TermStore.addTermTranslations(ao, termId, translationPageIds);
		// loop through each corresponding term to add translation pageIds
		if (currentTerm.getTranslations()!= null && currentTerm.getTranslations()!= "") {
			for(String t: StringUtils.splitCommaSeparatedString(currentTerm.getTranslations())){
				if (!t.isEmpty()){
					TermBeanObject termBean = TermStore.getShortTermByPageId(ao, Long.valueOf(t.trim()));
					if(termBean.getTranslations()!=null){
						// The write goes to the request's pageId with the bean's existing
						// translations followed by the new ids and pageId, e.g. "5" + ", " + "7,
						// 8" + ", " + "3" gives "5, 7, 8, 3".
						TermStore.updateTermTranslations(ao, Long.valueOf(pageId), termBean.getTranslations() + ", " + translationPageIds + ", " + pageId);
					}
						
				}
			}
		}
		
		// Second pass: each translation page gets the new ids plus the original page, and then
		// every page listed in the term returned by that update gets the same list.
		for(String t: StringUtils.splitCommaSeparatedString(currentTerm.getTranslations())){
			if (!t.isEmpty()){
				// With translationPageIds "7, 8" and pageId "3" the stored list is "7, 8, 3".
				GTerm term = TermStore.updateTermTranslations(ao, Long.valueOf(t.trim()), translationPageIds + ", " + pageId);
				if (term.getTranslations()!= null && term.getTranslations()!= "") {
					for(String i: StringUtils.splitCommaSeparatedString(term.getTranslations())){
						if (!i.isEmpty()){
							TermStore.updateTermTranslations(ao, Long.valueOf(i.trim()), translationPageIds + ", " + pageId);
						}
					}
				}
			}
		}
		

		return SUCCESS;
	}

}
