/*
 * Exposes a JSON REST API for managing classification levels, their order and status, their
 * per-space assignments, and the per-space and global classification settings. Each request reads
 * the current user from AuthenticatedUserThreadLocal and checks permissions itself. The data is
 * passed to the static CLevelStore, CSpaceLevelsStore and CLevelAppConfigStore helpers, with the
 * ActiveObjects instance as the shared persistence handle. Global settings live under the config
 * key "WCLEVELGLOBAL8CONFIG", which some endpoints accept through an alias in the space key
 * segment. When a space has automatic restrictions enabled, saving a level's user and group lists
 * also rewrites the View and Edit restrictions of every page in that space that carries the level.
 */
package com.alroro.atlassian.confluence.classification.rest.level;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.core.ContentPermissionManager;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.security.ContentPermission;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.core.util.StringUtils;
import com.atlassian.plugins.rest.common.security.AnonymousAllowed;
import com.atlassian.user.EntityException;
import com.atlassian.user.Group;
import com.atlassian.user.GroupManager;
import com.google.common.collect.Lists;
import com.alroro.atlassian.confluence.classification.dao.CLevelAppConfigBean;
import com.alroro.atlassian.confluence.classification.dao.CLevelAppConfigStore;
import com.alroro.atlassian.confluence.classification.dao.CSpaceLevelsBean;
import com.alroro.atlassian.confluence.classification.dao.CSpaceLevelsStore;
import com.alroro.atlassian.confluence.classification.dao.RestrictedUserBean;
import com.alroro.atlassian.confluence.classification.model.CPageLevel;
import com.alroro.atlassian.confluence.classification.rest.pagelevel.PageLevelStore;
import com.alroro.atlassian.confluence.glossary.rest.ErrorCollection;
import com.alroro.atlassian.confluence.glossary.rest.Result;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.CacheControl;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * Requests and responses are JSON under the "levels" path. Because the class is marked
 * AnonymousAllowed, unauthenticated calls reach every method, so each changing endpoint must run
 * its own admin or mayConfigure check before touching the stores.
 */
@Produces({MediaType.APPLICATION_JSON})
@Consumes({MediaType.APPLICATION_JSON})
@Path("levels")
@AnonymousAllowed
public class CLevelRestResource {
    // Built once in the constructor with no-cache set and shared by all requests. Only some
    // responses attach it; the plain ok() results of the changing endpoints are sent without it.
    CacheControl cacheControl;
    private final ActiveObjects ao;
    private final SpaceManager spaceManager;
    private final PageManager pageManager;
    private final UserAccessor userAccessor;
    private final PermissionManager permissionManager;
    private final ContentPermissionManager contentPermissionManager;
    private final GroupManager groupManager;

    // All collaborators arrive through constructor injection and are kept final. Only cacheControl
    // is built here rather than injected.
    public CLevelRestResource(ActiveObjects ao, SpaceManager spaceManager,
                              PageManager pageManager, PermissionManager permissionManager,
                              ContentPermissionManager contentPermissionManager, UserAccessor userAccessor,
                              GroupManager groupManager){
        this.ao = ao;
        this.spaceManager = spaceManager;
        this.pageManager = pageManager;
        this.permissionManager = permissionManager;
        this.contentPermissionManager = contentPermissionManager;
        this.userAccessor = userAccessor;
        this.groupManager = groupManager;
        this.cacheControl = new CacheControl();
        cacheControl.setNoCache(true);
    }

    // Read-only and unguarded: the result is whatever CLevelStore.getLevels returns for the flag
    // true. updateLevel searches this same list to decide which ids it may edit.
    @GET
    public Response getActiveLevels() {
        List<CLevelBean> levels = CLevelStore.getLevels(ao, true);
        return Response.ok(levels).cacheControl(cacheControl).build();
    }

    // Like the root GET, but it calls CLevelStore.getAllLevels, so its result is not limited by
    // the flag that getLevels receives.
    @GET
    @Path("dalevel")
    public Response getAllLevels() {
        List<CLevelBean> levels = CLevelStore.getAllLevels(ao);
        return Response.ok(levels).cacheControl(cacheControl).build();
    }

    @GET
    @Path("level")
    public Response getLevel(@QueryParam("id") Integer id) {
        CLevelBean level = CLevelStore.getLevel(ao, id);
        return Response.ok(level).cacheControl(cacheControl).build();
    }

    @PUT
    @Path("{id}")
    public Response updateLevel(@PathParam("id") long id,
                                @Context HttpServletRequest request, CLevelBean modifications) {
        // A caller who is not a Confluence administrator gets 304 Not Modified rather than an
        // error status, and nothing is read or written.
        boolean isConfluenceAdmin = permissionManager.isConfluenceAdministrator(AuthenticatedUserThreadLocal.get());
        if(!isConfluenceAdmin){
            return Response.notModified().build();
        }
        // Only ids found in this list can be updated. For example, an id of 7 that is not in the
        // list falls through the loop and returns 400 with no error body.
        List<CLevelBean> levels = CLevelStore.getLevels(ao, true);

        // Figure out whether the level we are looking for is already in the active list.
        for (CLevelBean level: levels) {
            if (level.getId() == id) {
                // The merge returns a Result. When it is valid, the merged level is sent back with
                // 200; otherwise its errors go into an ErrorCollection with 400.
                Result<CLevelBean> levelResult = CLevelStore.mergeModsIntoLevel(ao, level, modifications);

                if (levelResult.isValid()) {
                    return Response.ok(levelResult.getResult()).build();
                } else {
                    return Response.status(Response.Status.BAD_REQUEST).entity(new ErrorCollection(levelResult.getErrors()))
                            .cacheControl(cacheControl).build();
                }
            }
        }

        return Response.status(Response.Status.BAD_REQUEST).cacheControl(cacheControl).build();
    }

    @POST
    @Path("/{id}/move")
    public Response movePosition(@PathParam("id") Long id, @Context HttpServletRequest request,
                                 CLevelMoveBean bean) {
        // Reordering is restricted to Confluence administrators; other callers get 304.
        boolean isConfluenceAdmin = permissionManager.isConfluenceAdministrator(AuthenticatedUserThreadLocal.get());
        if(!isConfluenceAdmin){
            return Response.notModified().build();
        }
        // position takes precedence over after. If both are null, nothing is moved and the
        // response is still 200.
        if (bean.position != null) {
            // Earlier maps to increaseLevelSequence and Later to decreaseLevelSequence; First and
            // Last move the level to the start or end of the sequence.
            switch(bean.position) {
                case Earlier:
                    CLevelStore.increaseLevelSequence(ao, id);
                    break;
                case Later:
                    CLevelStore.decreaseLevelSequence(ao, id);
                    break;
                case First:
                    CLevelStore.moveToStartLevelSequence(ao, id);
                    break;
                case Last:
                    CLevelStore.moveToEndLevelSequence(ao, id);
                    break;
            }
        } else if (bean.after != null) {
            // after is a link to another level, and only the last path segment of it is parsed as
            // the level id, for example ".../levels/12" gives 12.
            long afterLevelId = getLevelIdFromSelfLink(bean.after.getPath());

            CLevelStore.moveLevelAfter(ao, id, afterLevelId);
        }
        return Response.ok().build();
    }

    @POST
    public Response createLevel(@Context HttpServletRequest request, CLevelBean levelBean) {
        // Creation is restricted to Confluence administrators; other callers get 304.
        boolean isConfluenceAdmin = permissionManager.isConfluenceAdministrator(AuthenticatedUserThreadLocal.get());
        if(!isConfluenceAdmin){
            return Response.notModified().build();
        }
        Result<CLevelBean> levelResult = CLevelStore.createNewLevelFromBean(ao, levelBean);

        if (levelResult.isValid()) {
            // The response body is the levelBean object that was passed to createNewLevelFromBean,
            // not levelResult.getResult().
            return Response.ok(levelBean).build();
        } else {
            return Response.status(Response.Status.BAD_REQUEST).entity(new ErrorCollection(levelResult.getErrors()))
                    .cacheControl(cacheControl).build();
        }
    }

    /**
     * Deletes the level and marks its space assignments as inactive. Confluence administrators only.
     */
    @DELETE
    @Path("/{id}")
    public Response deleteLevel(@PathParam("id") Long id, @Context HttpServletRequest request) {
        
        boolean isConfluenceAdmin = permissionManager.isConfluenceAdministrator(AuthenticatedUserThreadLocal.get());
        if(isConfluenceAdmin){
            // The level is deleted first, and then the space assignments that reference its id are
            // set to inactive with the flag false.
            CLevelStore.deleteLevel(ao, id);
            
            CSpaceLevelsStore.updateCSpaceLevelsStatus(ao, id, false);
            return Response.ok().build();
        }
        return Response.notModified().build();
    }
    
    /**
     * Disables the level and its space assignments. Confluence administrators only.
     */
    @DELETE
    @Path("disable/{id}")
    public Response disableLevel(@PathParam("id") Long id, @Context HttpServletRequest request) {
        
        boolean isConfluenceAdmin = permissionManager.isConfluenceAdministrator(AuthenticatedUserThreadLocal.get());
        if(isConfluenceAdmin){
            // Disabling sets the same false flag on the level and on all of its space assignments,
            // so the two stay in step; enableLevel mirrors this with true. Both endpoints use
            // DELETE.
            CLevelStore.setLevelStatus(ao, id, false);
            
            CSpaceLevelsStore.updateCSpaceLevelsStatus(ao, id, false);
            return Response.ok().build();
        }
        return Response.notModified().build();
    }
    
    /**
     * Enables the level and its space assignments. Confluence administrators only.
     */
    @DELETE
    @Path("enable/{id}")
    public Response enableLevel(@PathParam("id") Long id, @Context HttpServletRequest request) {
        
        boolean isConfluenceAdmin = permissionManager.isConfluenceAdministrator(AuthenticatedUserThreadLocal.get());
        if(isConfluenceAdmin){
            // Re-enables the level and its space assignments with the flag true.
            CLevelStore.setLevelStatus(ao, id, true);
            
            CSpaceLevelsStore.updateCSpaceLevelsStatus(ao, id, true);
            return Response.ok().build();
        }
        return Response.notModified().build();
    }   

    /**
     * Sets the default security level for a space, or for the global configuration when the key is "global".
     */
    @PUT
    @Path("default/{id}/{spaceKey}")
    public Response updateDefaultLevel(@PathParam("id") Long id, @PathParam("spaceKey") String spaceKey, @Context HttpServletRequest request) {

        // The literal "global", in any letter case, is replaced by the shared global config key.
        // The other config endpoints test for "global895" instead.
        if (spaceKey.equalsIgnoreCase("global")){
            spaceKey = "WCLEVELGLOBAL8CONFIG";
        }
        // For the global key, mayConfigure finds no space unless one has that key, so in practice
        // only Confluence administrators pass.
        if (!mayConfigure(spaceKey)) {
            return Response.notModified().build();
        }
        
        // The Long path id is stored as an int through intValue().
        CLevelAppConfigStore.updateDefaultLevel(ao, spaceKey, id.intValue());

        return Response.ok().build();
    }
    
    /**
     * Set auto classification of pages in space
     */
    @PUT
    @Path("config/autoclass/{auto}/{spaceKey}")
    public Response updateAppConfigAutoClassification(@PathParam("auto") boolean auto, @PathParam("spaceKey") String spaceKey, @Context HttpServletRequest request) {

        // The alias "global895", in any letter case, redirects to the global config row; any other
        // value is taken as a real space key.
        if (spaceKey.equalsIgnoreCase("global895")){
            spaceKey = "WCLEVELGLOBAL8CONFIG";
        }
        if (!mayConfigure(spaceKey)) {
            return Response.notModified().build();
        }
        
        // Stores only the auto-classification flag for this key.
        CLevelAppConfigStore.updateAutoClassification(ao, spaceKey, auto);
        
        return Response.ok().build();
    }
    /**
     * Enable auto classification of pages in all spaces
     */
    @PUT
    @Path("config/bulk/autoclass/enable")
    public Response bulkEnableAutoClassification(@Context HttpServletRequest request) {

        // Bulk changes require a Confluence administrator; space administrators cannot use them.
        boolean isConfluenceAdmin = permissionManager.isConfluenceAdministrator(AuthenticatedUserThreadLocal.get());
        if(isConfluenceAdmin){
        // spaceManager is handed to the store so the single flag can be applied across spaces in
        // one call.
        CLevelAppConfigStore.bulkUpdateAutoClassification(this.ao, this.spaceManager, true);
               
        return Response.ok().build();
        }
        return Response.notModified().build();
    }
    /**
     * Disable auto classification of pages in all spaces
     */
    @PUT
    @Path("config/bulk/autoclass/disable")
    public Response bulkDisableAutoClassification(@Context HttpServletRequest request) {

        boolean isConfluenceAdmin = permissionManager.isConfluenceAdministrator(AuthenticatedUserThreadLocal.get());
        if(isConfluenceAdmin){
        CLevelAppConfigStore.bulkUpdateAutoClassification(this.ao, this.spaceManager, false);
               
        return Response.ok().build();
        }
        return Response.notModified().build();
    }
    
    /**
     * Enable force classification of pages in all spaces
     */
    @PUT
    @Path("config/bulk/forceclass/enable")
    public Response bulkEnableForceClassification(@Context HttpServletRequest request) {

        boolean isConfluenceAdmin = permissionManager.isConfluenceAdministrator(AuthenticatedUserThreadLocal.get());
        if(isConfluenceAdmin){
        // Same pattern as the auto-classification bulk calls, but for the force-classification
        // flag; the disable endpoint passes false.
        CLevelAppConfigStore.bulkUpdateForceClassification(this.ao, this.spaceManager, true);
        return Response.ok().build();
        }
        return Response.notModified().build();
    }
    /**
     * Disable force classification of pages in all spaces
     */
    @PUT
    @Path("config/bulk/forceclass/disable")
    public Response bulkDisableForceClassification(@Context HttpServletRequest request) {

        boolean isConfluenceAdmin = permissionManager.isConfluenceAdministrator(AuthenticatedUserThreadLocal.get());
        if(isConfluenceAdmin){
            CLevelAppConfigStore.bulkUpdateForceClassification(this.ao, this.spaceManager, false);
            return Response.ok().build();
        }
        return Response.notModified().build();
    }
    /**
     * Set force classification of pages with space global security level 
     */
    @PUT
    @Path("config/forceglobalclass/{force}/{spaceKey}")
    public Response updateAppConfigForceClassification(@PathParam("force") boolean force, @PathParam("spaceKey") String spaceKey, @Context HttpServletRequest request) {
        // Same "global895" alias as the auto-classification endpoint.
        if (spaceKey.equalsIgnoreCase("global895")){
            spaceKey = "WCLEVELGLOBAL8CONFIG";
        }
        if (!mayConfigure(spaceKey)) {
            return Response.notModified().build();
        }
        
        CLevelAppConfigStore.updateForceClassification(ao, spaceKey, force);
        
        return Response.ok().build();
    }
    
    /**
     * Set whether space administrators may manage the space classification levels
     */
    @PUT
    @Path("config/spaceadmin/{spaceadmin}")
    public Response updateAppConfigSpaceAdminClassification(@PathParam("spaceadmin") boolean spaceadmin,  @Context HttpServletRequest request) {
        boolean isConfluenceAdmin = permissionManager.isConfluenceAdministrator(AuthenticatedUserThreadLocal.get());
        if(!isConfluenceAdmin){
            return Response.notModified().build();
        }
        // This flag is written only to the global config row, so there is no per-space variant.
        CLevelAppConfigStore.updateSpaceAdminClassification(ao, "WCLEVELGLOBAL8CONFIG", spaceadmin);
        
        return Response.ok().build();
    }   
    
    /**
     * Enable classification per space
     */
    @PUT
    @Path("config/enableclass/{enable}/{spaceKey}")
    public Response updateAppConfigEnableClassification(@PathParam("enable") boolean enable, @PathParam("spaceKey") String spaceKey, @Context HttpServletRequest request) {
        // There is no global alias here, so the spaceKey segment is used exactly as given.
        if (!mayConfigure(spaceKey)) {
            return Response.notModified().build();
        }

        CLevelAppConfigStore.updateEnableClassification(ao, spaceKey, enable);
        
        return Response.ok().build();
    }

    // Changes data despite being a GET. groupValues and userValues are comma-separated names, and
    // levelId must be numeric, because both Long.parseLong and Integer.valueOf throw
    // NumberFormatException otherwise. The steps are: read the saved assignment, work out which
    // users to strip, save the new lists, then push restrictions to pages if the space has auto
    // restrictions.
    @GET
    @Path("spaceconfig/updaterestrictions")
    public Response updateLevelRestrictions(@QueryParam("spaceKey") String spaceKey,  @QueryParam("levelId") String levelId, @QueryParam("groupValues") String groupValues, @QueryParam("userValues") String userValues, @Context HttpServletRequest request) {

        if (mayConfigure(spaceKey))
        {
            // Loaded before the update so the previous restricted users can be compared with the
            // new list.
            CSpaceLevelsBean savedSpaceLevelBean = CSpaceLevelsStore.getCSpaceLevel(ao, spaceKey, Long.parseLong(levelId));

            List<RestrictedUserBean> savedRestrictUsers = savedSpaceLevelBean.getRestrictUsers();
            List<String> restrictedUsers = new ArrayList<>();
            if ((userValues != null) && (!userValues.isEmpty())) {
                // Arrays.asList gives a fixed-size list; it is only read afterwards.
                restrictedUsers = Arrays.asList(StringUtils.splitCommaSeparatedString(userValues));
            }
            List<String> usersListToRemove = new ArrayList<>();
            // Previously restricted users are only collected for removal when the new user list is empty.
            if (savedRestrictUsers != null && !savedRestrictUsers.isEmpty() && restrictedUsers.isEmpty()) {
                for (RestrictedUserBean savedRestrictUser : savedRestrictUsers) {
                    if (!restrictedUsers.contains(savedRestrictUser.getUsername())) {
                        usersListToRemove.add(savedRestrictUser.getUsername());
                    }
                }
            }
            // The raw comma-separated strings are saved, not the split lists.
            CSpaceLevelsStore.updateCSpaceLevels(ao, spaceKey, Integer.valueOf(levelId), groupValues, userValues);
            CLevelAppConfigBean cLevelAppConfigBeanSpace = CLevelAppConfigStore.getAppConfigBySpace(ao, spaceKey);
            // The auto-restrictions flag is read from this space's own config row, not from the
            // global one.
            if (cLevelAppConfigBeanSpace.isAutoRestrictions()) {
                applyRestrictionsForAllPagesWithLevel(spaceKey, Long.parseLong(levelId), userValues, groupValues, usersListToRemove);
            }
                        
            // Both branches answer with HTTP 200 and put a Status enum in the body, so callers
            // must read the body to tell success (ACCEPTED) from refusal (UNAUTHORIZED).
            return Response.ok(Response.Status.ACCEPTED).cacheControl(cacheControl).build();
        } else {
            return Response.ok(Response.Status.UNAUTHORIZED).cacheControl(cacheControl).build();
        }
    }
    
    // For every page in the space that is classified with levelId, this first removes the user
    // permissions named in usersListToRemove from View and Edit. It then builds new View and Edit
    // sets from the users and groups that resolve, and hands both sets to setContentPermissions in
    // one call. The lists are re-split for each page.
    private void applyRestrictionsForAllPagesWithLevel(String spaceKey, long levelId, String userValues, String groupValues, List<String> usersListToRemove)
    {
        CPageLevel[] pagesHasLevel = PageLevelStore.findPageLevelByLevelIdPerSpace(ao, spaceKey, levelId);
        for (CPageLevel cPageLevel : pagesHasLevel) {
            Page page = this.pageManager.getPage(cPageLevel.getPageId());
            HashMap<String, Collection<ContentPermission>> permissionsByType = new HashMap<>();
            permissionsByType.put("Edit", new HashSet<>());
            permissionsByType.put("View", new HashSet<>());

            for (String userToRemove : usersListToRemove) {
                // Iterates over a copy made with Lists.newArrayList, so removing permissions does
                // not change the collection being walked.
                for (ContentPermission cp : Lists.newArrayList(page.getContentPermissionSet("View"))) {
                    if ((cp.isUserPermission()) && (cp.getUserName().equals(userToRemove))) {
                        this.contentPermissionManager.removeContentPermission(cp);
                    }
                }
                for (ContentPermission cp: Lists.newArrayList(page.getContentPermissionSet("Edit"))) {
                    if ((cp.isUserPermission()) && (cp.getUserName().equals(userToRemove))) {
                        this.contentPermissionManager.removeContentPermission(cp);
                    }
                }
            }
            // Each named user gets the same pair of View and Edit permissions, and each group
            // below gets the same pair.
            ConfluenceUser targetUser;
            if ((userValues != null) && (!userValues.isEmpty())) {
                List<String> restrictedUsers = Arrays.asList(StringUtils.splitCommaSeparatedString(userValues));
                for (String username : restrictedUsers) {
                    // Empty entries, such as the middle one in "alice,,bob", are skipped.
                    if (!username.isEmpty()) {
                        targetUser = this.userAccessor.getUserByName(username);
                        // Names with no matching user are skipped without any error.
                        if (targetUser == null) {
                            continue;
                        }
                        permissionsByType.get("View").add(ContentPermission.createUserPermission("View", targetUser));
                        permissionsByType.get("Edit").add(ContentPermission.createUserPermission("Edit", targetUser));
                    }
                }
            }
            if ((groupValues != null) && (!groupValues.isEmpty())) {
                List<String> restrictedGroups = Arrays.asList(StringUtils.splitCommaSeparatedString(groupValues));
                for (String groupName : restrictedGroups) {
                    try {
                        // A missing group is skipped. A lookup failure prints its stack trace and
                        // the loop moves on to the next name, so one bad group does not stop the
                        // rest.
                        Group group = this.groupManager.getGroup(groupName);
                        if (group != null) {
                            permissionsByType.get("View").add(ContentPermission.createGroupPermission("View", groupName));
                            permissionsByType.get("Edit").add(ContentPermission.createGroupPermission("Edit", groupName));
                        }
                    } catch (EntityException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (!permissionsByType.isEmpty()) {
                this.contentPermissionManager.setContentPermissions(permissionsByType, page);
            }
        }
    }
    
    /**
     * Set enable Auto Space Restrictions per space
     */
    @PUT
    @Path("config/autorestrictions/{enable}/{spaceKey}")
    public Response enableSpaceAutoRestrictions(
            @PathParam("enable") boolean enable, 
            @PathParam("spaceKey") String spaceKey, 
            @Context HttpServletRequest request) {
        
        // Same "global895" alias handling as the other per-space config endpoints.
        if (spaceKey.equalsIgnoreCase("global895")){
            spaceKey = "WCLEVELGLOBAL8CONFIG";
        }
        if (!mayConfigure(spaceKey)) {
            return Response.notModified().build();
        }

        
        // Only the flag is stored here; existing page restrictions are changed only later, by
        // updateLevelRestrictions.
        CLevelAppConfigStore.updateSpaceAutoRestrictions(ao, spaceKey, enable);
        return Response.ok().build();
    }

    /**
     * Global settings are for Confluence administrators; a space's own settings also for whoever may
     * administer that space.
     */
    private boolean mayConfigure(String spaceKey) {
        // A Confluence administrator passes for any key, including one with no space. Anyone else
        // needs ADMINISTER permission on an existing space; for example, a space administrator of
        // "DOC" passes for "DOC", but nobody except a Confluence administrator passes for an
        // unknown key.
        ConfluenceUser currentUser = AuthenticatedUserThreadLocal.get();
        Space space = spaceManager.getSpace(spaceKey);
        return permissionManager.isConfluenceAdministrator(currentUser)
                || (space != null && permissionManager.hasPermission(currentUser, Permission.ADMINISTER, space));
    }

    private long getLevelIdFromSelfLink(String path) {
        // Takes the text after the last '/'. For "/rest/x/levels/42" this gives 42; a path with no
        // '/' is parsed whole, and a trailing '/' leaves an empty string that makes parseLong
        // throw.
        String levelIdString = path.substring(path.lastIndexOf('/') + 1);
        return Long.parseLong(levelIdString);
    }
}
