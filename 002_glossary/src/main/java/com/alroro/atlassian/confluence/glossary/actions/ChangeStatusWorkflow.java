/*
 * Loads what a term's status-change control needs. It loads the term named by the termId
 * parameter, the active statuses ordered by position, and a reject status taken from the first
 * entry of the full status list. execute picks the active status whose id equals the term's status
 * id and falls back to the reject status when none matches. The getters hand all three results to
 * the view.
 */
package com.alroro.atlassian.confluence.glossary.actions;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.spaces.actions.AbstractSpaceAction;
import com.atlassian.core.filters.ServletContextThreadLocal;
import com.alroro.atlassian.confluence.glossary.dao.TermBeanObject;
import com.alroro.atlassian.confluence.glossary.rest.TermStore;
import com.alroro.atlassian.confluence.glossary.rest.workflow.StatusBean;
import com.alroro.atlassian.confluence.glossary.rest.workflow.StatusStore;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.CacheControl;

/**
 * Management of get All status (id,key,label and pos)
 * 
 */
public class ChangeStatusWorkflow extends AbstractSpaceAction {
    private static final long serialVersionUID = 1L;
    private StatusBean currentStatus;
    private List<StatusBean> listStatus;
    private StatusBean rejectStatus;
    private final ActiveObjects ao;
    CacheControl cacheControl;

	public ChangeStatusWorkflow( ActiveObjects ao) {
	    this.ao = ao;
	    CacheControl cacheControl = new CacheControl();
	    cacheControl.setNoCache(true);


	}

	@Override
	public String execute() throws Exception {

		final HttpServletRequest request = ServletContextThreadLocal.getRequest();

		String termId = request.getParameter("termId");

		TermBeanObject term = TermStore.getTermById(ao, Long.valueOf(termId));

		listStatus = StatusStore.getAllActiveStatusPOS(ao, true);

		// get(0) throws IndexOutOfBoundsException if the full status list is empty.
		rejectStatus = StatusStore.getAllStatus(ao, false).get(0);  //reject Pages status is always listed in 0 position
		// Only the returned bean's position is changed here, so the view treats reject as position
		// 0.
		rejectStatus.setPos(0);

		currentStatus = null;

		// Linear search over the active statuses; the first one with a matching id wins.
		for(StatusBean s:listStatus) {
	      if (s. getId() == term.getStatusId()) {
	    	  currentStatus = s;
	    	  break;
	      }
		}
		// Any term whose status id is not among the active statuses is shown with the reject
		// status as current.
		if(currentStatus == null) {
			 currentStatus = rejectStatus;
		}

        return SUCCESS;
    }




	public StatusBean getCurrentStatus() {
		return currentStatus;
	}

	public List<StatusBean> getListStatus() {
		return listStatus;
	}



	public StatusBean getRejectStatus() {
		return rejectStatus;
	}

}
