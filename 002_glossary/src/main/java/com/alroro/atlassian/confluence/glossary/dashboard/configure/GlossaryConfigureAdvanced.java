/*
 * A Confluence space action that builds the data for a glossary configuration view. It is shown
 * only to users who pass the glossary-manager check. For them, execute loads the global term
 * configuration and then fills four fields: all user groups, the granted group names, the manager
 * group names, and the first page of trashed terms. It then returns "success". For anyone else it
 * returns "input" and sets nothing, so every getter returns null. The getters only read what
 * execute stored, so the view depends on execute having run first.
 */
package com.alroro.atlassian.confluence.glossary.dashboard.configure;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.spaces.actions.AbstractSpaceAction;
import com.atlassian.core.util.StringUtils;
import com.atlassian.user.Group;
import com.alroro.atlassian.confluence.glossary.dao.TermConfigBean;
import com.alroro.atlassian.confluence.glossary.dao.TermConfigStore;
import com.alroro.atlassian.confluence.glossary.dao.TermsListBean;
import com.alroro.atlassian.confluence.glossary.manager.ServletManager;
import com.alroro.atlassian.confluence.glossary.rest.TermStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GlossaryConfigureAdvanced extends AbstractSpaceAction {
	private static final long serialVersionUID = 1L;

	private List<Group> groups;
	private List<String> glossaryGrantedGroupsList;
	private List<String> glossaryManagersGroupsList;
	private TermsListBean termsListBean;

	private final ActiveObjects ao;
	private final ServletManager servletManager;

	public GlossaryConfigureAdvanced(final ActiveObjects ao, ServletManager servletManager) {
		this.ao = ao;
		this.servletManager = servletManager;
	}

	@Override
	public String execute() throws Exception {

		if (servletManager.hasGlossaryManagerPermission()) {

			// The same constant key is used for every lookup, so the result does not depend on the
			// space this action runs in.
			TermConfigBean configBean = TermConfigStore.getTermConfigBySpaceKey(ao,
					"WGLOSSARYGLOBAL8CONFIG");
			// Every group the user accessor lists is included, with no filtering against the
			// configured lists.
			groups = userAccessor.getGroupsAsList();

			// Allowed Groups
			glossaryGrantedGroupsList = new ArrayList<>();
			List<String> tempGlossaryGrantedGroupsList = new ArrayList<>();
			// A null or empty stored value leaves the temporary list empty, so the loop below adds
			// nothing and the result is an empty list, not null.
			if (configBean.getGrantedGroups() != null && !configBean.getGrantedGroups().isEmpty())
				tempGlossaryGrantedGroupsList = Arrays
						.asList(StringUtils.splitCommaSeparatedString(configBean.getGrantedGroups()));
			for (String group : tempGlossaryGrantedGroupsList) {
				// This drops an entry that is exactly empty, or whose trimmed text is a lone
				// comma. A blank " " is kept, because only the untrimmed value is compared with
				// "". Kept entries are added untrimmed.
				if (!(group.trim().equals(",") || group.equals(""))) {
					glossaryGrantedGroupsList.add(group);
				}
			}

			// Managers Groups
			String glossaryManagersGroups = TermConfigStore.getTermConfigGlossaryManagers(ao,
					"WGLOSSARYGLOBAL8CONFIG");
			glossaryManagersGroupsList = new ArrayList<>();
			List<String> tempGlossaryManagersGroupsList = new ArrayList<>();
			// The manager groups come back from the store as a separate string, not from
			// configBean. They are filtered the same way as the granted groups.
			if (glossaryManagersGroups != null && !glossaryManagersGroups.isEmpty())
				tempGlossaryManagersGroupsList = Arrays
						.asList(StringUtils.splitCommaSeparatedString(glossaryManagersGroups));

			for (String group : tempGlossaryManagersGroupsList) {
				if (!(group.trim().equals(",") || group.equals(""))) {
					glossaryManagersGroupsList.add(group);
				}
			}

			// Trashed terms
			termsListBean = TermStore.getTrashedTerms(ao, 0);

			return "success";
		} else {
			return "input";
		}

	}

	public List<Group> getGroups() {
		return groups;
	}

	public List<String> getGlossaryGrantedGroupsList() {
		return glossaryGrantedGroupsList;
	}

	public List<String> getGlossaryManagersGroupsList() {
		return glossaryManagersGroupsList;
	}

	public TermsListBean getTermsListBean() {
		return termsListBean;
	}

}
