/*
 * Tells the delete dialog whether a language can be deleted. execute reads the "languageId"
 * request parameter and stores the answer from TermStore.canDeleteLanguage. It returns "success"
 * in either case, so the template decides what to show from isCanDelete.
 */
package com.alroro.atlassian.confluence.glossary.actions.config;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.spaces.actions.AbstractSpaceAction;
import com.atlassian.core.filters.ServletContextThreadLocal;
import com.alroro.atlassian.confluence.glossary.rest.TermStore;

import javax.servlet.http.HttpServletRequest;

public class DeleteLanguage extends AbstractSpaceAction {
    private static final long serialVersionUID = 1L;

    private final ActiveObjects ao;
    
    /**
     * Stays false until execute sets it.
     */
    boolean canDelete;

    public DeleteLanguage(ActiveObjects ao) {
        this.ao = ao;
    }

    public String execute() throws Exception {
        
    	HttpServletRequest request = ServletContextThreadLocal.getRequest();
        String languageId = request.getParameter("languageId");
        
        canDelete = TermStore.canDeleteLanguage(ao, Long.valueOf(languageId));
       

        return "success";
    }
    
   
    public boolean isCanDelete() {
		return canDelete;
	}

	
	
}
