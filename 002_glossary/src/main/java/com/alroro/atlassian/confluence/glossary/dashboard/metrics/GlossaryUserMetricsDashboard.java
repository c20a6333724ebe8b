/*
 * Supplies the per-user metrics page. execute() checks glossary manager permission and, if it is
 * granted, stores the array returned by TermMetricPlusStore.getAllUserMetrics for the page to read
 * through getUsersMetric(). Without permission it returns "input" and the array stays null.
 */
package com.alroro.atlassian.confluence.glossary.dashboard.metrics;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.spaces.actions.AbstractSpaceAction;
import com.alroro.atlassian.confluence.glossary.manager.ServletManager;
import com.alroro.atlassian.confluence.glossary.model.GTMetricPlus;
import com.alroro.atlassian.confluence.glossary.rest.metric.TermMetricPlusStore;

public class GlossaryUserMetricsDashboard extends AbstractSpaceAction {

	private static final long serialVersionUID = 1L;
	private final ActiveObjects ao;
    private final ServletManager servletManager;
    private GTMetricPlus[] usersMetric;
	
	public GlossaryUserMetricsDashboard(ActiveObjects ao, ServletManager servletManager) {    	
    	this.ao = ao;
    	this.servletManager = servletManager;
    }
	public String execute() throws Exception {
    	if (servletManager.hasGlossaryManagerPermission()) {
    		usersMetric = TermMetricPlusStore.getAllUserMetrics(ao, 0);
        	return "success";
    	}
    	else {
    		return "input";	
    	}
        
    }
	/**
	 * Returns null before a successful execute(). The array itself is returned, so changes made by
	 * the caller are seen by this action.
	 */
	public GTMetricPlus[] getUsersMetric() {
		return usersMetric;
	}
	
    
}
