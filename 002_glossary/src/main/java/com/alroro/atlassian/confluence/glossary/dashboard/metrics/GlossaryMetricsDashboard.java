/*
 * Supplies the metrics page with per-term usage data. execute() checks glossary manager
 * permission, loads all term metrics through TermMetricStore, and keeps the map's values for the
 * page. getTermsMetric() returns null until execute() has returned "success".
 */
package com.alroro.atlassian.confluence.glossary.dashboard.metrics;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.spaces.actions.AbstractSpaceAction;
import com.alroro.atlassian.confluence.glossary.dao.TermMetricBean;
import com.alroro.atlassian.confluence.glossary.manager.ServletManager;
import com.alroro.atlassian.confluence.glossary.rest.metric.TermMetricStore;

import java.util.Collection;
import java.util.LinkedHashMap;

public class GlossaryMetricsDashboard extends AbstractSpaceAction {

	private static final long serialVersionUID = 1L;
	private final ActiveObjects ao;
    private final ServletManager servletManager;
    private final PageManager pageManager;
    private Collection<TermMetricBean> termsMetric;
	
	public GlossaryMetricsDashboard(ActiveObjects ao, ServletManager servletManager, PageManager pageManager) {    	
    	this.ao = ao;
    	this.servletManager = servletManager;
    	this.pageManager = pageManager;
    }
	public String execute() throws Exception {
    	if (servletManager.hasGlossaryManagerPermission()) {
    		// values() is a view of this LinkedHashMap, so the page sees the metric beans in the
    		// order the store inserted them, keyed by Long id.
    		LinkedHashMap<Long, TermMetricBean> termsMap = TermMetricStore.getAllGTermsMetrics(ao, 0, pageManager);
	        termsMetric = termsMap.values(); 	    		
        	return "success";
    	}
    	else {
    		return "input";	
    	}
        
    }
	public Collection<TermMetricBean> getTermsMetric() {
		return termsMetric;
	}
	
    
}
