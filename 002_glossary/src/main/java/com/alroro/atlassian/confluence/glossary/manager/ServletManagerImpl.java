/*
 * Implements the servlet-facing helpers over injected Confluence, SAL, UPM and ActiveObjects
 * services. It builds the request URI and redirects to login with it, checks the stored plugin
 * license, searches content by label, and decides manager and reviewer rights for the user bound
 * to the calling thread. getUri feeds redirectToLogin, and isConfluence8 steers the reflective
 * constructor choice in getPageByLabel. hasGlossaryManagerPermission() is the first test inside
 * hasGlossaryReviewerPermission. The instance holds no mutable state, so each permission result
 * depends only on the services and on the user in AuthenticatedUserThreadLocal at call time.
 */
package com.alroro.atlassian.confluence.glossary.manager;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.spi.DatabaseType;
import com.atlassian.activeobjects.spi.TenantAwareDataSourceProvider;
import com.atlassian.bonnie.Searchable;
import com.atlassian.confluence.macro.query.BooleanQueryFactory;
import com.atlassian.confluence.search.v2.ContentSearch;
import com.atlassian.confluence.search.v2.InvalidSearchException;
import com.atlassian.confluence.search.v2.SearchManager;
import com.atlassian.confluence.search.v2.SearchQuery;
import com.atlassian.confluence.search.v2.SearchResults;
import com.atlassian.confluence.search.v2.SearchSort;
import com.atlassian.confluence.search.v2.query.BooleanQuery;
import com.atlassian.confluence.search.v2.query.LabelQuery;
import com.atlassian.confluence.search.v2.sort.ModifiedSort;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.core.util.StringUtils;
import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.auth.LoginUriProvider;
import com.atlassian.tenancy.api.Tenant;
import com.atlassian.tenancy.api.TenantAccessor;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.license.storage.lib.PluginLicenseStoragePluginUnresolvedException;
import com.atlassian.upm.license.storage.lib.ThirdPartyPluginLicenseStorageManager;
import com.alroro.atlassian.confluence.glossary.dao.TermConfigStore;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

// this class implements
// the ServletManager
// and all its methods
public class ServletManagerImpl implements ServletManager {

	// private initializations
	private final ActiveObjects ao;

	private final LoginUriProvider loginUriProvider;

	private final SearchManager searchManager;

	private final PermissionManager permissionManager;

	private final UserAccessor userAccessor;

	private final ThirdPartyPluginLicenseStorageManager licenseManager;

	private final TenantAwareDataSourceProvider tenantAwareDataSourceProvider;

	private final TenantAccessor tenantAccessor;

	private final SpaceManager spaceManager;

	private final ApplicationProperties applicationProperties;

	/**
	 * Every collaborator is injected once and kept in a final field; none is checked for null
	 * here, so a missing one only shows up when a method that uses it runs.
	 */
	public ServletManagerImpl(ActiveObjects ao,
			LoginUriProvider loginUriProvider, SearchManager searchManager,
			PermissionManager permissionManager, UserAccessor userAccessor,
			TenantAwareDataSourceProvider tenantAwareDataSourceProvider,
			ThirdPartyPluginLicenseStorageManager licenseManager,
			TenantAccessor tenantAccessor, SpaceManager spaceManager,
			ApplicationProperties applicationProperties) {
		this.ao = ao;
		this.loginUriProvider = loginUriProvider;
		this.licenseManager = licenseManager;
		this.searchManager = searchManager;
		this.permissionManager = permissionManager;
		this.userAccessor = userAccessor;
		this.tenantAwareDataSourceProvider = tenantAwareDataSourceProvider;
		this.tenantAccessor = tenantAccessor;
		this.spaceManager = spaceManager;
		this.applicationProperties = applicationProperties;
	}

	// a now basic "redirectToLogin" method
	// uses predefined login uri with HTTP's httpServletRequest
	@Override
	public void redirectToLogin(HttpServletRequest request,
			HttpServletResponse response) {

		// The current request URI is handed to the login provider as the place to come back to,
		// and the login URI it returns is sent as the redirect target.
		try {
			response.sendRedirect(loginUriProvider.getLoginUri(getUri(request))
					.toASCIIString());
		} catch (IOException e) {
			// An IOException is only printed; the method still returns normally, so the caller
			// cannot tell that the redirect was not sent.
			e.printStackTrace();
		}

	}

	// a basic method for constructing
	// the URI of a "request" object
	@Override
	public URI getUri(HttpServletRequest request) {
		// The query string is appended by hand because getRequestURL carries only scheme, host,
		// port and path; for a path ending in /glossary with query a=1&b=2 the result ends in
		// /glossary?a=1&b=2. URI.create throws IllegalArgumentException if the combined text is
		// not valid URI syntax.
		StringBuffer builder = request.getRequestURL();
		if (request.getQueryString() != null) {
			builder.append("?");
			builder.append(request.getQueryString());
		}
		return URI.create(builder.toString());
	}

	// Check if the license is still valide
	// This uses, same as the available APIs,
	// the PluginLicense object
	@Override
	public boolean shouldDisplay() {
		// Returns true only when the storage holds a license and that license reports no error; a
		// missing license, a license with an error, or an unresolved license storage plugin all
		// give false.
		try {

			// check if there's a valide 'license' object
			if (!licenseManager.getLicense().isDefined()) {
				return false;
			}

			// there is a valide 'license' object
			// check if it has any error messages
			@SuppressWarnings("deprecation")
			PluginLicense pluginLicense = licenseManager.getLicense().get();
			if (!pluginLicense.getError().isDefined()) {
				return true;
			} else {
				return false;
			}
		} catch (PluginLicenseStoragePluginUnresolvedException e) {
			return false;
		}

	}

	// Searches the content carrying the given label, most recently
	// modified first. The ContentSearch constructor is picked by
	// reflection because its parameter list differs between
	// Confluence versions.
	@SuppressWarnings("unchecked")
	@Override
	public List<Searchable> getPageByLabel(String labelSearched,
			String spaceKey, int startOffset, int maxResultsPerPage) {
		// 5 and 4 are exactly the argument counts passed to newInstance in the two branches below,
		// so the constructor found here must accept that many arguments.
		int constructorParameterCount = 5;
		if (isConfluence8())
			constructorParameterCount = 4;

		ModifiedSort sort = new ModifiedSort(SearchSort.Order.DESCENDING);
		BooleanQueryFactory queryFactory = new BooleanQueryFactory();
		// The single LabelQuery is wrapped in an AND over a one-element set and then added as a
		// must clause, so only content carrying that label can match.
		Set<SearchQuery> querySet = new HashSet<SearchQuery>();

		querySet.add(new LabelQuery(labelSearched));
		SearchQuery querylabel = BooleanQuery.composeAndQuery(querySet);
		queryFactory.addMust(querylabel);
		BooleanQuery query = queryFactory.toBooleanQuery();

		SearchResults searchResults = null;

		Constructor<?>[] declaredConstructors = ContentSearch.class
				.getDeclaredConstructors();
		Constructor<?> contentSearchConstructor = null;

		// The first declared constructor with the wanted parameter count is taken;
		// getDeclaredConstructors returns constructors in no fixed order, so the choice is only
		// stable while a single constructor has that count.
		for (Constructor<?> constructor : declaredConstructors) {
			Class<?>[] parameterTypes = constructor.getParameterTypes();
			if (parameterTypes.length == constructorParameterCount) {
				contentSearchConstructor = constructor;
				break;
			}

		}
		// Offset and page size are autoboxed for the reflective call; any reflection or search
		// failure is only printed, leaving searchResults at null.
		try {
			ContentSearch search;
			// The argument list must match constructorParameterCount: both use the same isConfluence8
			// check, and the pre-8 form passes null as its third argument.
			if (isConfluence8())
				search = (ContentSearch) contentSearchConstructor.newInstance(
						query, sort, startOffset, maxResultsPerPage);
			else
				search = (ContentSearch) contentSearchConstructor.newInstance(
						query, sort, null, startOffset, maxResultsPerPage);

			searchResults = searchManager.search(search);
		} catch (InstantiationException | IllegalAccessException
				| IllegalArgumentException | InvocationTargetException
				| InvalidSearchException e) {

			e.printStackTrace();
		}

		// Hits are turned into entities at the version that was indexed rather than reloaded at
		// their latest version.
		return searchManager.convertToEntities(searchResults,
				SearchManager.EntityVersionPolicy.INDEXED_VERSION);
	}
	
	/**
	 * TermConfigStore is only consulted for users who are not Confluence administrators, using the
	 * fixed key string shown together with the injected ActiveObjects and UserAccessor.
	 */
	@Override
	public boolean hasGlossaryManagerPermission()
	{
		// administrators are always allowed, otherwise the glossary managers
		boolean isConfluenceAdmin = permissionManager.isConfluenceAdministrator(AuthenticatedUserThreadLocal.get());
		if(!isConfluenceAdmin) {
			return TermConfigStore.isGlossaryManagers(ao, userAccessor, "WGLOSSARYGLOBAL8CONFIG");
		}
		return isConfluenceAdmin;
	}
	
	/**
	 * A null spaceKey skips the space check and goes straight to the glossary manager lookup; with
	 * a key, ADMINISTER permission on the space found for it is enough to return true.
	 */
	@Override
	public boolean hasGlossaryManagerPermission(String spaceKey)
	{
		// administrators are always allowed, then space administrators, then the glossary managers
			boolean isConfluenceAdmin = permissionManager.isConfluenceAdministrator(AuthenticatedUserThreadLocal.get());
			if(!isConfluenceAdmin) {
				if(spaceKey != null)
				{
					Space space = spaceManager.getSpace(spaceKey);
					boolean isSpaceAdmin = permissionManager.hasPermission(AuthenticatedUserThreadLocal.get(), Permission.ADMINISTER, space);
					if(isSpaceAdmin) return true;
				}
				return TermConfigStore.isGlossaryManagers(ao, userAccessor, "WGLOSSARYGLOBAL8CONFIG");
			}
			return true;
	}
	
	// database type of the last available tenant
	@Override
	public DatabaseType getTenant() {
	    // Tenants are taken in whatever order getAvailableTenants yields them, and with no tenants
	    // at all null is what reaches getDatabaseType.
	    Tenant tenant = null;
	    for (Tenant tn : tenantAccessor.getAvailableTenants())
            tenant = tn;
	    return tenantAwareDataSourceProvider.getDatabaseType(tenant);        
	}
	
	// Confluence 8 and later have a build number of 18300 or above
	private boolean isConfluence8() {
		// A build number that is not a plain decimal integer makes parseInt throw
		// NumberFormatException, which escapes from getPageByLabel; both calls there read the same
		// value, so the count and the argument list agree.
		return Integer.parseInt(
				applicationProperties.getBuildNumber()) >= 18300;
	}

	@Override
	public boolean hasGlossaryReviewerPermission(String... groupLists)
	{
		// Managers, and so administrators, pass before any group is read. For groupLists
		// ("editors,reviewers", null) the null entry is skipped and membership in editors or
		// reviewers is enough, the first match returning at once; with no arguments a non-manager
		// gets false.
		if (hasGlossaryManagerPermission()) return true;
		String username = AuthenticatedUserThreadLocal.getUsername();
		for (String groupList : groupLists)
			if (groupList != null)
				for (String groupName : StringUtils.splitCommaSeparatedString(groupList))
					if (userAccessor.hasMembership(groupName, username)) return true;
		return false;
	}
	
}
