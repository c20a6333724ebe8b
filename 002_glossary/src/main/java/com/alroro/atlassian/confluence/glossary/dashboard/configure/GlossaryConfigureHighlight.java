/*
 * A space action for the highlight configuration view, shown only to glossary managers. Their
 * execute loads the global term configuration and lists every global space. From comma-separated
 * fields of the configuration it then builds the spaces where the glossary is enabled and the
 * spaces where highlighting is disabled. It also resolves the excluded-term string into a set of
 * term names and a trimmed list of exclusions. Users without manager permission get "input", and
 * the fields keep their initial values. The view reads only these fields through the getters.
 */
package com.alroro.atlassian.confluence.glossary.dashboard.configure;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceType;
import com.atlassian.confluence.spaces.SpacesQuery;
import com.atlassian.confluence.spaces.actions.AbstractSpaceAction;
import com.atlassian.core.util.StringUtils;
import com.atlassian.user.Group;
import com.alroro.atlassian.confluence.glossary.dao.TermConfigBean;
import com.alroro.atlassian.confluence.glossary.dao.TermConfigStore;
import com.alroro.atlassian.confluence.glossary.manager.ServletManager;
import com.alroro.atlassian.confluence.glossary.rest.TermStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GlossaryConfigureHighlight extends AbstractSpaceAction {
	private static final long serialVersionUID = 1L;

	private List<Space> spaces;
	private List<Group> groups;
	private List<String> glossaryEnabledSpacesList;
	private List<String> glossaryGrantedGroupsList;
	private List<String> glossaryManagersGroupsList;
	private List<String> disabledHighlightSpacesList;
	/**
	 * A fixed location value handed to the view through getgLocation; nothing in this class
	 * changes it.
	 */
	private String gLocation = "W8GLOSSARYGLOBAL";
	/**
	 * Starts as an empty set, so getTerms returns an empty set rather than null when execute does
	 * not reach the manager branch.
	 */
	private Set<String> terms = new HashSet<>();
	private List<String> listExcludes;
	private TermConfigBean configBean;

	private final ActiveObjects ao;
	private final ServletManager servletManager;

	public GlossaryConfigureHighlight(final ActiveObjects ao, ServletManager servletManager) {
		this.ao = ao;
		this.servletManager = servletManager;
	}

	@Override
	public String execute() throws Exception {

		if (servletManager.hasGlossaryManagerPermission()) {

			// Configuration
			configBean = TermConfigStore.getTermConfigBySpaceKey(ao, "WGLOSSARYGLOBAL8CONFIG");

			// spaces
			spaces = spaceManager.getAllSpaces(SpacesQuery.newQuery().withSpaceType(SpaceType.GLOBAL).build());

			// Allowed Spaces
			glossaryEnabledSpacesList = new ArrayList<>();
			// If the stored value is null or empty, this stays empty and the result list is empty
			// rather than null.
			List<String> tempGlossaryEnabledSpacesList = new ArrayList<>();
			if (configBean.getEnabledSpaces() != null && !configBean.getEnabledSpaces().isEmpty())
				tempGlossaryEnabledSpacesList = Arrays
						.asList(StringUtils.splitCommaSeparatedString(configBean.getEnabledSpaces()));
			for (String space : tempGlossaryEnabledSpacesList) {
				// An entry is dropped if it is exactly empty or if its trimmed form is a lone
				// comma. Kept entries are added without trimming.
				if (!(space.trim().equals(",") || space.equals(""))) {
					glossaryEnabledSpacesList.add(space);
				}
			}

			// Spaces with highlighting disabled
			disabledHighlightSpacesList = new ArrayList<>();
			List<String> tempDisabledHighlightSpacesList = new ArrayList<>();
			// Parsed and filtered the same way as the enabled spaces, but from the
			// highlight-disabled field.
			if (configBean.gethDisabledSpaces() != null && !configBean.gethDisabledSpaces().isEmpty())
				tempDisabledHighlightSpacesList = Arrays
						.asList(StringUtils.splitCommaSeparatedString(configBean.gethDisabledSpaces()));
			for (String space : tempDisabledHighlightSpacesList) {
				if (!(space.trim().equals(",") || space.equals(""))) {
					disabledHighlightSpacesList.add(space);
				}
			}

			// Blacklisted Terms
			listExcludes = new ArrayList<>();
			// This runs before the null and empty check, so the store receives the raw excluded
			// string as it is, including null.
			terms = TermStore.getTermsNameAsStringForBlacklist(ao, configBean.getExcludedTerms());
			if (configBean.getExcludedTerms() != null && !configBean.getExcludedTerms().isEmpty()) {
				// Arrays.asList returns a fixed-size list backed by the array, so it allows
				// replaceAll below, but add or remove would throw UnsupportedOperationException.
				listExcludes = Arrays.asList(StringUtils.splitCommaSeparatedString(configBean.getExcludedTerms()));
				// Entries are trimmed in place. Unlike the space lists, empty entries are not
				// removed: for example, "a, ,b" gives three entries, one of them "".
				listExcludes.replaceAll(String::trim);
			}

			return "success";
		} else {
			return "input";
		}

	}

	public List<String> getDisabledHighlightSpacesList() {
		return disabledHighlightSpacesList;
	}

	public List<String> getGlossaryManagersGroupsList() {
		return glossaryManagersGroupsList;
	}

	public Set<String> getTerms() {
		return terms;
	}

	public List<String> getListExcludes() {
		return listExcludes;
	}

	public List<String> getGlossaryGrantedGroupsList() {
		return glossaryGrantedGroupsList;
	}

	public List<String> getGlossaryEnabledSpacesList() {
		return glossaryEnabledSpacesList;
	}

	public List<Space> getSpaces() {
		return spaces;
	}

	public List<Group> getGroups() {
		return groups;
	}

	public TermConfigBean getConfigBean() {
		return configBean;
	}

	public String getgLocation() {
		return gLocation;
	}

}
