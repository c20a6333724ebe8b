/*
 * Tells the delete dialog whether a source can be deleted. A source may be deleted only when no
 * term uses it. execute counts the terms found by getTermsBySourceField for the source id taken
 * from the request. canDelete becomes true only when that total is 0.
 */
package com.alroro.atlassian.confluence.glossary.actions.config;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.spaces.actions.AbstractSpaceAction;
import com.atlassian.core.filters.ServletContextThreadLocal;
import com.atlassian.sal.api.message.I18nResolver;
import com.alroro.atlassian.confluence.glossary.rest.TermStore;

import javax.servlet.http.HttpServletRequest;

public class DeleteSource extends AbstractSpaceAction {
    private static final long serialVersionUID = 1L;

    private final ActiveObjects ao;
    private I18nResolver i18nResolver;
    
    boolean canDelete;

    public DeleteSource(ActiveObjects ao,I18nResolver i18nResolver) {
        this.ao = ao;
        this.i18nResolver= i18nResolver;
    }

    public String execute() throws Exception {
        
    	HttpServletRequest request = ServletContextThreadLocal.getRequest();
        String sourceId = request.getParameter("sourceId");
        
        // Reset on each call, so the flag reflects only the current request.
        canDelete = false;
        
        // The id is parsed as an int here. A missing or non-numeric "sourceId" throws
        // NumberFormatException. For example, a total of 3 matching terms leaves canDelete false.
        if(TermStore.getTermsBySourceField(ao, null, Integer.valueOf(sourceId), i18nResolver).getTotal() == 0)
        {
        	canDelete = true;
        }
       

        return "success";
    }
    
   
    public boolean isCanDelete() {
		return canDelete;
	}

	
	
}
