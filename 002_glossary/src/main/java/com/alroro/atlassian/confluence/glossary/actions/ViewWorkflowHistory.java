/*
 * Shows the workflow history of one term. execute reads the "termId" request parameter and loads
 * that term's status log entries and its current status. It also loads the list returned by
 * getAllStatus(ao, true) and, as the reject status, the first entry returned by getAllStatus(ao,
 * false). The template reads all four values through the getters after execute returns "success".
 */
package com.alroro.atlassian.confluence.glossary.actions;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.spaces.actions.AbstractSpaceAction;
import com.atlassian.core.filters.ServletContextThreadLocal;
import com.alroro.atlassian.confluence.glossary.dao.TermBeanObject;
import com.alroro.atlassian.confluence.glossary.rest.TermStore;
import com.alroro.atlassian.confluence.glossary.rest.workflow.StatusBean;
import com.alroro.atlassian.confluence.glossary.rest.workflow.StatusLogBean;
import com.alroro.atlassian.confluence.glossary.rest.workflow.StatusLogStore;
import com.alroro.atlassian.confluence.glossary.rest.workflow.StatusStore;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Provide the workflow history of a term.
 *
 */

public class ViewWorkflowHistory extends AbstractSpaceAction {

	private static final long serialVersionUID = 1L;

	private final ActiveObjects ao;
	private List<StatusLogBean> statusLogBean;
	private StatusBean currentStatus;
	private List<StatusBean> listStatus;
	private StatusBean rejectStatus;

	public ViewWorkflowHistory(ActiveObjects ao) {
		this.ao = ao;
	}

	public String execute() throws Exception {

		HttpServletRequest request = ServletContextThreadLocal.getRequest();

		// A missing or non-numeric termId makes Long.valueOf throw NumberFormatException before
		// anything is loaded.
		String termId = request.getParameter("termId");
		
		statusLogBean = StatusLogStore.getStatusLogByTermId(ao, Long.valueOf(termId));
		
		TermBeanObject term = TermStore.getTermById(ao, Long.valueOf(termId));
		// The term must exist for the given id, because its status id is read straight from the
		// result.
		currentStatus = StatusStore.getStatus(ao, term.getStatusId());
		listStatus =  StatusStore.getAllStatus(ao, true);
		// Only the first entry is kept. The list from getAllStatus(ao, false) must not be empty,
		// or get(0) throws IndexOutOfBoundsException.
		rejectStatus = StatusStore.getAllStatus(ao, false).get(0);
		
        return "success";
       

	}

	/**
	 * @return the statusLogBean
	 */
	public List<StatusLogBean> getStatusLogBean() {
		return statusLogBean;
	}

	/**
	 * @return the currentStatus
	 */
	public StatusBean getCurrentStatus() {
		return currentStatus;
	}

	/**
	 * @return the listStatus
	 */
	public List<StatusBean> getListStatus() {
		return listStatus;
	}

	/**
	 * @return the rejectStatus
	 */
	public StatusBean getRejectStatus() {
		return rejectStatus;
	}
}
