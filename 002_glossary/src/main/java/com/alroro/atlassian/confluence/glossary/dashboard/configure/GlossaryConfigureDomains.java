/*
 * For a user who passes the glossary-manager check, this action reads the multi-domain setting
 * string from the term configuration store and exposes it to the view through its getter,
 * returning "success". Other users get "input", and the field stays null.
 */
package com.alroro.atlassian.confluence.glossary.dashboard.configure;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.spaces.actions.AbstractSpaceAction;
import com.alroro.atlassian.confluence.glossary.dao.TermConfigStore;
import com.alroro.atlassian.confluence.glossary.manager.ServletManager;

public class GlossaryConfigureDomains extends AbstractSpaceAction {

	private static final long serialVersionUID = 1L;

	private String glossaryMultiDomains;

	private final ActiveObjects ao;
	private final ServletManager servletManager;

	public GlossaryConfigureDomains(final ActiveObjects ao, ServletManager servletManager) {
		this.ao = ao;
		this.servletManager = servletManager;
	}

	@Override
	public String execute() throws Exception {

		if (servletManager.hasGlossaryManagerPermission()) {

			// show glossary domains info
			glossaryMultiDomains = TermConfigStore.getMultiDomains(ao);

			return "success";
		} else {
			return "input";
		}
	}

	/**
	 * Returns the string exactly as the store gave it; it is null unless execute reached the
	 * manager branch.
	 */
	public String getGlossaryMultiDomains() {
		return glossaryMultiDomains;
	}

}
