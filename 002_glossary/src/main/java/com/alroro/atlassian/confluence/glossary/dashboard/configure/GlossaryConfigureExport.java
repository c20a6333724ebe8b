/*
 * A space action for the export configuration view. It first checks shouldDisplay and returns
 * "error" if that fails. Next, only glossary managers get "success", after the source and owner
 * enablement flags are copied from the global meta configuration. Everyone else gets "input".
 */
package com.alroro.atlassian.confluence.glossary.dashboard.configure;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.spaces.actions.AbstractSpaceAction;
import com.alroro.atlassian.confluence.glossary.dao.TermMetaConfigBean;
import com.alroro.atlassian.confluence.glossary.dao.TermMetaConfigStore;
import com.alroro.atlassian.confluence.glossary.manager.ServletManager;

public class GlossaryConfigureExport extends AbstractSpaceAction {

	private static final long serialVersionUID = 1L;

	private final ServletManager servletManager;
	private final ActiveObjects ao;

	/**
	 * Both flags start false and stay false on the "error" and "input" paths.
	 */
	private boolean glossaryEnableSourcesField;
	private boolean glossaryEnableOwnerField;

	public GlossaryConfigureExport(final ServletManager servletManager, final ActiveObjects ao) {
		this.servletManager = servletManager;
		this.ao = ao;
	}

	@Override
	public String execute() throws Exception {
		// This check comes before the permission test, so even a glossary manager gets "error"
		// when it fails.
		if (!servletManager.shouldDisplay()) {
			return "error";
		}

		if (servletManager.hasGlossaryManagerPermission()) {
			TermMetaConfigBean termMetaConfigBean = TermMetaConfigStore.getTermConfigBySpaceKey(ao,
					"WGLOSSARYGLOBAL8CONFIG");
			glossaryEnableSourcesField = termMetaConfigBean.isSourceEnabled();
			glossaryEnableOwnerField = termMetaConfigBean.isOwnerEnabled();
			return "success";
		} else {
			return "input";
		}

	}

	public boolean isGlossaryEnableSourcesField() {
		return glossaryEnableSourcesField;
	}

	public boolean isGlossaryEnableOwnerField() {
		return glossaryEnableOwnerField;
	}

}
