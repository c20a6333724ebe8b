/*
 * Serves a space's glossary admin page as a Confluence space action. It reads the space key from
 * the current request and refuses users who cannot administer that space. For allowed users it
 * loads the space's term configuration and the list of global spaces. The getters expose these
 * results to the page, so they hold data only after execute has passed the permission check.
 */
package com.alroro.atlassian.confluence.glossary.space;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceType;
import com.atlassian.confluence.spaces.SpacesQuery;
import com.atlassian.confluence.spaces.actions.AbstractSpaceAction;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.core.filters.ServletContextThreadLocal;
import com.alroro.atlassian.confluence.glossary.dao.TermConfigBean;
import com.alroro.atlassian.confluence.glossary.dao.TermConfigStore;
import com.alroro.atlassian.confluence.glossary.rest.TermStore;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class GlossaryAdmin extends AbstractSpaceAction {

	private static final long serialVersionUID = 1L;

	/**
	 * Passed to TermConfigStore to look up the stored configuration for this space.
	 */
	private final ActiveObjects ao;

	private String gLocation;
	private TermConfigBean configBean;

	private List<String> highlightSpacesList;
	private List<Space> allSpaces;
	private String currentSpaceKey;

	/**
	 * @param ao the ActiveObjects accessor
	 */
	public GlossaryAdmin(ActiveObjects ao) {
		this.ao = ao;
	}

	@Override
	public String execute() throws Exception {
		HttpServletRequest request = ServletContextThreadLocal.getRequest();
		// The key comes from the raw request parameter; if the parameter is absent, the key is
		// null.
		currentSpaceKey = request.getParameter("key");

		gLocation = currentSpaceKey;
		// Check permission
		if (!permissionManager.hasPermission(AuthenticatedUserThreadLocal.get(),
				Permission.ADMINISTER,
				spaceManager.getSpace(currentSpaceKey))) {
			// Returns before anything is loaded, so configBean, allSpaces and highlightSpacesList
			// stay null on a fresh action.
			return "input";
		}
		// load config
		configBean = TermConfigStore.getTermConfigBySpaceKey(ao,
				currentSpaceKey);

		// Lists only global spaces, so personal spaces are left out.
		allSpaces = spaceManager.getAllSpaces(SpacesQuery.newQuery()
				.withSpaceType(SpaceType.GLOBAL).build());
		// TermStore converts the single string kept in the config bean into the list of space keys
		// the page uses.
		highlightSpacesList = TermStore
				.getHighlightSpacesListFromString(configBean
						.getHightFromSpaces());

		return "success";
	}

	/**
	 * @return the currentSpaceKey
	 */
	public String getCurrentSpaceKey() {
		return currentSpaceKey;
	}

	/**
	 * @return the gLocation
	 */
	public String getgLocation() {
		return gLocation;
	}

	/**
	 * @return the configBean
	 */
	public TermConfigBean getConfigBean() {
		return configBean;
	}

	/**
	 * @return the highlightSpacesList
	 */
	public List<String> getHighlightSpacesList() {
		return highlightSpacesList;
	}

	/**
	 * @return the allSpaces
	 */
	public List<Space> getAllSpaces() {
		return allSpaces;
	}

}
