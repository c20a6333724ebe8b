package com.alroro.atlassian.confluence.glossary.manager;

import com.atlassian.activeobjects.spi.DatabaseType;
import com.atlassian.bonnie.Searchable;

import java.net.URI;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface ServletManager {

	// redirects the response to the login page,
	// returning to the requested URI afterwards
	public void redirectToLogin(HttpServletRequest request,
			HttpServletResponse response);

	// public interface returning an URI object
	// from the constructed request
	public URI getUri(HttpServletRequest request);

	// check if the license is still valide or not
	public boolean shouldDisplay();

	/**
	 * Searches content carrying the given label, most recently modified first; startOffset and
	 * maxResultsPerPage page through the results.
	 */
	public List<Searchable> getPageByLabel(String labelSearched,
			String spaceKey, int startOffset, int maxResultsPerPage);
	
	/**
	 * True for Confluence administrators, otherwise only for users listed as global glossary
	 * managers.
	 */
	public boolean hasGlossaryManagerPermission();
	
	/**
	 * Database type reported for the last tenant returned by the tenant accessor.
	 */
	public DatabaseType getTenant();
	
	/**
	 * Like hasGlossaryManagerPermission(), but space administrators of the given space are also allowed.
	 */
	public boolean hasGlossaryManagerPermission(String spaceKey);

	/**
	 * True for glossary managers, otherwise only for members of a group in one of the given
	 * comma-separated group lists (null lists are skipped).
	 */
	public boolean hasGlossaryReviewerPermission(String... groupLists);
}
