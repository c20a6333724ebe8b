/*
 * For users who pass the glossary-manager check, this action reads the enabled-languages setting
 * string from the term configuration store into a field for the view and returns "success". Other
 * users get "input", and the field stays null.
 */
package com.alroro.atlassian.confluence.glossary.dashboard.configure;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.spaces.actions.AbstractSpaceAction;
import com.alroro.atlassian.confluence.glossary.dao.TermConfigStore;
import com.alroro.atlassian.confluence.glossary.manager.ServletManager;

/**
 * Glossary configuration Languages tab Display and action class
 */
public class GlossaryConfigureLanguages extends AbstractSpaceAction {

	private static final long serialVersionUID = 1L;

	private final ActiveObjects ao;
	private final BandanaManager bandanaManager;
	private final ServletManager servletManager;

	/**
	 * Package-private, so classes in this package can read or set it directly as well as through
	 * the getter.
	 */
	String glossaryEnableLanguages;

	public GlossaryConfigureLanguages(final ActiveObjects ao, final BandanaManager bandanaManager,
			final ServletManager servletManager) {
		this.ao = ao;
		this.bandanaManager = bandanaManager;
		this.servletManager = servletManager;
	}

	@Override
	public String execute() throws Exception {

		// The same manager check as the other configuration tabs decides between "success" and
		// "input".
		if (servletManager.hasGlossaryManagerPermission()) {
			// Enabled Languages
			glossaryEnableLanguages = TermConfigStore.getEnabledLanguages(ao);

			return "success";
		} else {
			return "input";
		}

	}

	public String getGlossaryEnableLanguages() {
		return glossaryEnableLanguages;
	}

}
