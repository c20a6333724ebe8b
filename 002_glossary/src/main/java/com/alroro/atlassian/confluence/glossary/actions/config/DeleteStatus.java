/*
 * Tells the delete dialog whether a workflow status can be deleted. execute reads the "statusId"
 * request parameter and keeps it for the template. It asks TermStore.isStatusUnused only when
 * getAllStatus(ao, true) returns more than two entries. Otherwise canDelete keeps its initial
 * value of false.
 */
package com.alroro.atlassian.confluence.glossary.actions.config;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.spaces.actions.AbstractSpaceAction;
import com.atlassian.core.filters.ServletContextThreadLocal;
import com.alroro.atlassian.confluence.glossary.rest.TermStore;
import com.alroro.atlassian.confluence.glossary.rest.workflow.StatusStore;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.CacheControl;

public class DeleteStatus extends AbstractSpaceAction {
    private static final long serialVersionUID = 1L;

    CacheControl cacheControl;
    private final ActiveObjects ao;
    private boolean canDelete = false;
    private String statusId;
    

    public DeleteStatus(ActiveObjects ao) {
        this.ao = ao;
        
        CacheControl cacheControl = new CacheControl();
        cacheControl.setNoCache(true);
    }

    public String execute() throws Exception {
        	
    	HttpServletRequest request = ServletContextThreadLocal.getRequest();
        statusId = request.getParameter("statusId");
        // With exactly two such statuses the check is skipped and canDelete stays false. With
        // three, an unused status can be deleted.
        if(StatusStore.getAllStatus(ao, true).size() > 2)
        {
	        canDelete = TermStore.isStatusUnused(ao, Long.valueOf(statusId));
        }

        return "success";
    }
    
    public String getStatusId()
    {
    	return statusId;
    }
    
    public boolean isCanDelete() {
		return canDelete;
	}

	
	
}
