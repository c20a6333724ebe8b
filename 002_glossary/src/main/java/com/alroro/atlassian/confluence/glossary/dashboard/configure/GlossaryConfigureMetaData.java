/*
 * A space action for the metadata configuration view, shown only to glossary managers. For them,
 * execute reads the owner and source field flags from the global meta configuration. It then loads
 * the global term configuration, lists every global space, and records the key of the default
 * space term configuration. All of that is exposed through getters, and the method returns
 * "success". Other users get "input": the two flags stay false and the other fields stay null.
 */
package com.alroro.atlassian.confluence.glossary.dashboard.configure;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceType;
import com.atlassian.confluence.spaces.SpacesQuery;
import com.atlassian.confluence.spaces.actions.AbstractSpaceAction;
import com.alroro.atlassian.confluence.glossary.dao.TermConfigBean;
import com.alroro.atlassian.confluence.glossary.dao.TermConfigStore;
import com.alroro.atlassian.confluence.glossary.dao.TermMetaConfigBean;
import com.alroro.atlassian.confluence.glossary.dao.TermMetaConfigStore;
import com.alroro.atlassian.confluence.glossary.manager.ServletManager;

import java.util.List;

public class GlossaryConfigureMetaData extends AbstractSpaceAction {
	private static final long serialVersionUID = 1L;

	/**
	 * Explicitly false, which is also the value the view sees when the permission check fails.
	 */
	private boolean wOwnerField = false;
	private boolean wSourceField = false;
	private TermConfigBean configBean;
	private String defaultSpaceConfig;
	private List<Space> spaces;

	private final ServletManager servletManager;
	private final ActiveObjects ao;

	public GlossaryConfigureMetaData(final ServletManager servletManager, final ActiveObjects ao) {
		this.servletManager = servletManager;
		this.ao = ao;
	}

	@Override
	public String execute() throws Exception {

		if (servletManager.hasGlossaryManagerPermission()) {
			// Is Meta-Data Enabled
			TermMetaConfigBean termMetaConfigBean = TermMetaConfigStore.getTermConfigBySpaceKey(ao,
					"WGLOSSARYGLOBAL8CONFIG");
			// The meta configuration store is separate from the term configuration store read
			// below, though both are looked up with the same constant key.
			wOwnerField = termMetaConfigBean.isOwnerEnabled();
			wSourceField = termMetaConfigBean.isSourceEnabled();

			// Configuration
			configBean = TermConfigStore.getTermConfigBySpaceKey(ao, "WGLOSSARYGLOBAL8CONFIG");

			// spaces
			spaces = spaceManager.getAllSpaces(SpacesQuery.newQuery().withSpaceType(SpaceType.GLOBAL).build());

			// default space configuration
			defaultSpaceConfig = TermConfigStore.getDefaultSpaceTermConfig(ao).getSpaceKey();

			return "success";
		} else {
			return "input";
		}

	}

	public boolean iswOwnerField() {
		return wOwnerField;
	}

	public boolean iswSourceField() {
		return wSourceField;
	}

	public TermConfigBean getConfigBean() {
		return configBean;
	}

	public List<Space> getSpaces() {
		return spaces;
	}

	public String getDefaultSpaceConfig() {
		return defaultSpaceConfig;
	}

}
