package com.alroro.atlassian.confluence.classification.listener;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.core.ContentPermissionManager;
import com.atlassian.confluence.event.events.content.page.PageCreateEvent;
import com.atlassian.confluence.event.events.content.page.PageRemoveEvent;
import com.atlassian.confluence.event.events.content.page.PageRestoreEvent;
import com.atlassian.confluence.event.events.content.page.PageTrashedEvent;
import com.atlassian.confluence.event.events.content.page.PageViewEvent;
import com.atlassian.confluence.event.events.plugin.PluginInstallEvent;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.security.ContentPermission;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.user.EntityException;
import com.atlassian.user.Group;
import com.atlassian.user.GroupManager;
import com.alroro.atlassian.confluence.classification.dao.CLevelAppConfigBean;
import com.alroro.atlassian.confluence.classification.dao.CLevelAppConfigStore;
import com.alroro.atlassian.confluence.classification.dao.CSpaceLevelsBean;
import com.alroro.atlassian.confluence.classification.dao.CSpaceLevelsStore;
import com.alroro.atlassian.confluence.classification.dao.PendingPageCreationStore;
import com.alroro.atlassian.confluence.classification.dao.RestrictedUserBean;
import com.alroro.atlassian.confluence.classification.rest.level.CLevelBean;
import com.alroro.atlassian.confluence.classification.rest.level.CLevelStore;
import com.alroro.atlassian.confluence.classification.rest.pagelevel.PageLevelBean;
import com.alroro.atlassian.confluence.classification.rest.pagelevel.PageLevelStore;
import com.alroro.atlassian.confluence.classification.rest.pagelevel.history.PageLevelHistoryStore;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.springframework.beans.factory.DisposableBean;

/**
 * Registers itself with the event publisher when constructed and unregisters in destroy(), so the
 * listener lives exactly as long as the Spring bean.
 */
public class ClassificationLevelsListener implements DisposableBean{
    /**
     * Classes this Listeners is catching events from classification and
     * generating default classification levels.
     * Executes actions when different confluence events are launched such as pageTrash, 
     * PageRestore, PageRemove. 
     */
    
    private final EventPublisher eventPublisher;
    private final ActiveObjects ao;
    private final UserAccessor userAccessor;
    private final ContentPermissionManager contentPermissionManager;
    private final GroupManager groupManager;
    
    public ClassificationLevelsListener(EventPublisher eventPublisher, ActiveObjects ao, 
        UserAccessor userAccessor, ContentPermissionManager contentPermissionManager, GroupManager groupManager) {
        this.eventPublisher = eventPublisher;
        eventPublisher.register(this);
        this.ao = ao;
        this.userAccessor = userAccessor;
        this.contentPermissionManager = contentPermissionManager;
        this.groupManager = groupManager;

    }
    
    /**
     * Generates corresponding classification Level for Page created,
     * if auto or forced classification is enabled for its space.
     * 
     * @param event contains page id
     */
    @EventListener
    public void onPageCreateEvent(PageCreateEvent event) {
        long pageId = event.getContent().getId();
        Page page = (Page) event.getContent();

        // A page that already has a level row, whether active or not, is left untouched. This also
        // keeps onPageViewEvent from adding a second row for the same page.
        PageLevelBean pageLevelBean = PageLevelStore.getPageLevelByPageId(ao, pageId, false);
        if(pageLevelBean == null) {
            ConfluenceUser currentUser = AuthenticatedUserThreadLocal.get();
            // Reads the space configuration; the code assumes it is never null, since it is
            // dereferenced without a check.
            CLevelAppConfigBean cLevelAppConfigBeanSpace = CLevelAppConfigStore.getAppConfigBySpace(ao, page.getSpaceKey());
            boolean autoClassification = cLevelAppConfigBeanSpace.isAutoClassification();
            boolean enableClassification = cLevelAppConfigBeanSpace.isEnableClassification();
            boolean forceClassification = cLevelAppConfigBeanSpace.isForceClassification();
            if (enableClassification) {
                pageLevelBean = new PageLevelBean(0, pageId, page.getSpaceKey(), null, 
                    currentUser == null ? null : currentUser.getName(), new Date(), page.getVersion(), true);
                
                if (autoClassification) {
                    // Apply default classification level if auto-classification is enabled
                    Integer defaultLevel = cLevelAppConfigBeanSpace.getDefaultLevel();
                    // Unboxing the default level throws if the configuration has none.
                    pageLevelBean.setLevelId((long) defaultLevel);
                    // Here the history row is written before the page level row, while the forced
                    // branch below writes them the other way round.
                    PageLevelHistoryStore.createNewLevelHistoryFromBean(ao, pageLevelBean);
                    PageLevelStore.createNewLevelFromBean(ao, pageLevelBean);

                    // Apply default restrictions if auto-restrictions are enabled
                    if (cLevelAppConfigBeanSpace.isAutoRestrictions()) {
                        // Get restrictions from space levels
                        Long levelId = pageLevelBean.getLevelId();
                        CSpaceLevelsBean spaceLevelsBean = CSpaceLevelsStore.getCSpaceLevel(ao, page.getSpaceKey(), levelId);
                        // A null bean (the default level is disabled or gone) would throw here.
                        List<String> groups = spaceLevelsBean.getRestrictGroups();
                        List<RestrictedUserBean> users = spaceLevelsBean.getRestrictUsers();

                        applyRestrictionsForPageCreated(page, groups, users);
                    }
                } else if (forceClassification) {
                    // Try to get the level that was selected in the UI
                    long selectedLevelId = getPendingCreationWithRetry(ao, page.getSpaceKey(), page.getTitle());
                    if (selectedLevelId != 0) {
                        // Found the selected level, use it
                        pageLevelBean.setLevelId(selectedLevelId);
                    }
                    
                    // Store the page level entity
                    PageLevelStore.createNewLevelFromBean(ao, pageLevelBean);

                    // Store the history entity
                    PageLevelHistoryStore.createNewLevelHistoryFromBean(ao, pageLevelBean);
                }
            }
        }
    }

        /**
     * Helper method that applies restrictions to a newly created page.
     * 
     * @param page The page to apply restrictions to
     * @param groups List of group names to restrict
     * @param users List of users to restrict
     */
    private void applyRestrictionsForPageCreated(Page page, List<String> groups, List<RestrictedUserBean> users) {
        // Maps each permission type to its permission set. Users and groups share the same view
        // and edit sets, so each one becomes both a viewer and an editor.
        HashMap<String, Collection<ContentPermission>> permissionsByType = new HashMap<String, Collection<ContentPermission>>();
        
        // Process user restrictions
        if (users != null && !users.isEmpty()) {
            permissionsByType.put(ContentPermission.EDIT_PERMISSION, new HashSet<ContentPermission>());
            permissionsByType.put(ContentPermission.VIEW_PERMISSION, new HashSet<ContentPermission>());
            
            for (RestrictedUserBean userBean : users) {
                if (!userBean.getUsername().isEmpty()) {
                    // This returns null for an unknown name, which is skipped.
                    ConfluenceUser targetUser = userAccessor.getUserByName(userBean.getUsername());
                    if (targetUser == null) {
                        continue;
                    }
                    permissionsByType.get(ContentPermission.VIEW_PERMISSION).add(
                        ContentPermission.createUserPermission(ContentPermission.VIEW_PERMISSION, targetUser)
                    );
                    permissionsByType.get(ContentPermission.EDIT_PERMISSION).add(
                        ContentPermission.createUserPermission(ContentPermission.EDIT_PERMISSION, targetUser)
                    );
                }
            }
        }
        
        // Process group restrictions
        if (groups != null && !groups.isEmpty()) {
            // putIfAbsent keeps the sets the user loop already filled.
            permissionsByType.putIfAbsent(ContentPermission.EDIT_PERMISSION, new HashSet<ContentPermission>());
            permissionsByType.putIfAbsent(ContentPermission.VIEW_PERMISSION, new HashSet<ContentPermission>());
            for (String groupName : groups) {
                try {
                    Group group = groupManager.getGroup(groupName);
                    // Unknown group names are silently skipped.
                    if (group != null) {
                        permissionsByType.get(ContentPermission.VIEW_PERMISSION).add(
                            ContentPermission.createGroupPermission(ContentPermission.VIEW_PERMISSION, groupName)
                        );
                        permissionsByType.get(ContentPermission.EDIT_PERMISSION).add(
                            ContentPermission.createGroupPermission(ContentPermission.EDIT_PERMISSION, groupName)
                        );
                    }
                } catch (EntityException e) {
                    e.printStackTrace();
                }
            }
        }
        
        // Apply the permissions to the page
        if (!permissionsByType.isEmpty()) {
            contentPermissionManager.setContentPermissions(permissionsByType, page);
        }
    }

    
    /**
     * Sets pageLevel Status to 'false' (inactive), when
     * its Page is removed.
     * 
     * @param event contains page id
     */
    @EventListener
    public void onPageRemoveEvent(PageRemoveEvent event) {
        long pageId = event.getContent().getId();
        PageLevelStore.setPageLevelStatus(ao, pageId, false);
    }

    /**
     * Sets pageLevel Status to 'false' (inactive),
     * when its Page is moved to Trash.
     * 
     * @param event contains page id
     */
    @EventListener
    public void onPageTrashedEvent(PageTrashedEvent event) {
        long pageId = event.getContent().getId();
        PageLevelStore.setPageLevelStatus(ao, pageId, false);
    }
    

    /**
     * Sets pageLevel Status back to 'true' (active),
     * when its Page is recovered from Trash.
     * 
     * @param event contains page id
     */
    @EventListener
    public void onPageRestoreEvent(PageRestoreEvent event) {
        long pageId = event.getContent().getId();
        PageLevelStore.setPageLevelStatus(ao, pageId, true);
    }
    
    /**
     * Creates global default levels and the global app configuration
     * after this plugin's installation, if they don't exist yet.
     * 
     * @param event contains plugin-status info.
     */
    @EventListener
    public void onPluginInstallEvent(PluginInstallEvent event) {
        // Seeding runs only when no active levels exist, so reinstalling does not duplicate them.
        if (CLevelStore.getLevels(ao, true).size() == 0) {
            // The creation order below fixes the order of the levels, so the last one created,
            // Unclassified, becomes the default further down.
            final CLevelBean topSecretLevel = new CLevelBean(
                0,
                "Top Secret",
                "The unauthorized disclosure of which reasonably could be expected to cause exceptionally grave damage to the organisation.",
                "#fff",
                "#BF2600"
            );
            CLevelStore.createNewLevelFromBean(ao, topSecretLevel);
        
            final CLevelBean secretLevel = new CLevelBean(
                0,
                "Secret",
                "The unauthorized disclosure of which reasonably could be expected to cause serious damage to the organisation.",
                "#fff",
                "#DE350B"
            );
            CLevelStore.createNewLevelFromBean(ao, secretLevel);
        
            final CLevelBean confidentialLevel = new CLevelBean(
                0,
                "Confidential",
                "The unauthorized disclosure of which reasonably could be expected to cause damage to the organisation.",
                "#fff",
                "#403294"
            );
            CLevelStore.createNewLevelFromBean(ao, confidentialLevel);
        
            final CLevelBean restrictedLevel = new CLevelBean(
                0,
                "Restricted",
                "The unauthorized disclosure of which reasonably could be expected to cause undesirable effects to the organisation.",
                "#172B4D",
                "#FF991F"
            );
            CLevelStore.createNewLevelFromBean(ao, restrictedLevel);

            final CLevelBean officialLevel = new CLevelBean(
                0,
                "Official",
                "Private information.",
                "#fff",
                "#0052CC"
            );
            CLevelStore.createNewLevelFromBean(ao, officialLevel);

            final CLevelBean publicLevel = new CLevelBean(
                0,
                "Public",
                "Public information.",
                "#fff",
                "#00875A"
            );
            CLevelStore.createNewLevelFromBean(ao, publicLevel);

            final CLevelBean unclassifiedLevel = new CLevelBean(
                0,
                "Unclassified",
                "Unclassified is data that has no classification or is not sensitive.",
                "#42526E",
                "#DFE1E6"
            );
            CLevelStore.createNewLevelFromBean(ao, unclassifiedLevel);
        }

        if (CLevelAppConfigStore.getAppConfigGlobal(ao) == null) {
            List<CLevelBean> levelsList = CLevelStore.getLevels(ao, true);
            // The last active level returned becomes the global default, which is Unclassified on
            // a fresh seed. An empty level list would throw here, because size()-1 is -1.
            Integer defaultLevelId = levelsList.get(levelsList.size()-1).getId();
            // This creates the global configuration record under the key shown. The meaning of
            // each boolean flag is defined by CLevelAppConfigBean.
            final CLevelAppConfigBean cLevelAppConfigBean = new CLevelAppConfigBean("WCLEVELGLOBAL8CONFIG", defaultLevelId, false, true, false, true, false);
            CLevelAppConfigStore.createCLevelConfig(ao, cLevelAppConfigBean);
        }
    }    

     /**
     * Generates corresponding classification Level for Page viewed,
     * if auto or forced classification is enabled for its space.
     * 
     * @param event contains page id
     */
    @EventListener
    public void onPageViewEvent(PageViewEvent event) {
        long pageId = event.getContent().getId();
        Page page = (Page) event.getContent();

        CLevelAppConfigBean cLevelAppConfigBeanSpace = CLevelAppConfigStore.getAppConfigBySpace(ao, page.getSpaceKey());
            
        boolean autoClassification = cLevelAppConfigBeanSpace.isAutoClassification();
        boolean enableClassification = cLevelAppConfigBeanSpace.isEnableClassification();
        boolean forceClassification = cLevelAppConfigBeanSpace.isForceClassification();
        // Unboxing to long below throws if the space has no default level, even when auto
        // classification is off.
        Integer defaultLevelId = cLevelAppConfigBeanSpace.getDefaultLevel();
        PageLevelBean pageLevelBean = PageLevelStore.getPageLevelByPageId(ao, pageId, false);
        // Pages created before the plugin, or missed at creation, get classified on their first
        // view.
        if (pageLevelBean == null && enableClassification) {
            ConfluenceUser currentUser = AuthenticatedUserThreadLocal.get();
            // Unlike the create event, the bean starts with the default level. On the forced path,
            // a page with no pending selection therefore gets the default instead of null.
            PageLevelBean newPageLevelBean = new PageLevelBean(0, pageId, page.getSpaceKey(), (long)defaultLevelId, 
                currentUser == null ? null : currentUser.getName(), new Date(), page.getVersion(), true);
            if (autoClassification) {
                newPageLevelBean.setLevelId((long)defaultLevelId);
                PageLevelStore.createNewLevelFromBean(ao, newPageLevelBean);
                PageLevelHistoryStore.createNewLevelHistoryFromBean(ao, newPageLevelBean);
            } else if (forceClassification) {
                // Try to get the level that was selected in the UI
                long selectedLevelId = getPendingCreationWithRetry(ao, page.getSpaceKey(), page.getTitle());
                if (selectedLevelId != 0) {
                    // Found the selected level, use it
                    newPageLevelBean.setLevelId(selectedLevelId);
                }
                
                // Store the page level entity
                PageLevelStore.createNewLevelFromBean(ao, newPageLevelBean);

                // Store the history entity
                PageLevelHistoryStore.createNewLevelHistoryFromBean(ao, newPageLevelBean);
            }
        }
    }


    /**
     * Helper method to retrieve pending page creation with retry logic.
     * 
     * This method queries the database using two filters:
     * - spaceKey: The target space
     * - pageTitle: The title of the page being created
     * 
     * If found, it retrieves the selected classification level ID and then
     * automatically deletes the pending record from the database.
     * 
     * If not found on first try, it retries a few times with exponential backoff.
     * 
     * Retry strategy:
     * - Attempt 1: Immediate
     * - Attempt 2: after waiting 600ms
     * - Attempt 3: after waiting a further 900ms
     * 
     * @param ao ActiveObjects instance for database operations
     * @param spaceKey The space key to search for
     * @param pageTitle The page title to search for
     * @return The selected level ID, or 0 if no pending record was found after retries
     */
    private long getPendingCreationWithRetry(ActiveObjects ao, String spaceKey, String pageTitle) {
        // Polls for the UI's pending selection, which may be saved after the page event fires.
        // Each attempt consumes a record if it finds one.
        long selectedLevelId;
        int maxRetries = 3;
        int retryDelayMs = 600;
        
        // Retry a few times with exponential backoff
        for (int i = 1; i <= maxRetries; i++) {
            // Try to get the pending creation
            selectedLevelId = PendingPageCreationStore.getPendingCreation(ao, spaceKey, pageTitle);
            if (selectedLevelId != 0) {
                // Found the selected level, return it
                return selectedLevelId;
            }
            
            // Not found, wait before retrying (except on last attempt)
            if (i < maxRetries) {
                try {
                    Thread.sleep(retryDelayMs);
                    // Increase delay by 50% for next retry
                    retryDelayMs = (int)(retryDelayMs * 1.5);
                } catch (InterruptedException e) {
                    // The interrupt flag is restored so callers can still see the interruption,
                    // and 0 is treated as nothing found.
                    Thread.currentThread().interrupt();
                    return 0;
                }
            }
        }
        return 0;
    }


    @Override
	public void destroy() throws Exception {
        eventPublisher.unregister(this);
    }
}
