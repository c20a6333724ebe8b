package com.alroro.atlassian.confluence.classification.dao;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.sal.api.transaction.TransactionCallback;
import com.alroro.atlassian.confluence.classification.model.CLPendingCreation;

import java.util.Date;

import net.java.ao.Query;

/**
 * Utility class responsible for storing and retrieving pending page creation data.
 * 
 * This class handles the persistence of classification data for pages that are
 * in the process of being created, keyed by space key and page title.
 * 
 * Workflow:
 * 1. storePendingCreation() is called to save the selected classification level
 * 2. ClassificationLevelsListener calls getPendingCreation() once the page event fires
 * 3. Pending record is automatically deleted after retrieval
 * 
 */
public class PendingPageCreationStore {

    /**
     * Stores a pending page creation with its classification.
     * 
     * @param ao ActiveObjects instance for database operations
     * @param spaceKey The space where the page will be created
     * @param pageTitle The title of the page (for matching during creation event)
     * @param selectedLevelId The classification level ID selected by the user
     * @return The created CLPendingCreation entity
     */
    public static CLPendingCreation storePendingCreation(ActiveObjects ao, 
            String spaceKey, String pageTitle, long selectedLevelId) {
        // The returned entity has already been saved inside the transaction. The status is always
        // false on creation.
        return ao.executeInTransaction(new TransactionCallback<CLPendingCreation>() {
            @Override
            public CLPendingCreation doInTransaction() {
                CLPendingCreation pending = ao.create(CLPendingCreation.class);
                pending.setSpaceKey(spaceKey);
                pending.setPageTitle(pageTitle);
                pending.setSelectedLevelId(selectedLevelId);
                pending.setCreatedDate(new Date());
                pending.setStatus(false);
                pending.save();
                return pending;
            }
        });
    }
    
    /**
     * Deletes a pending level by ID.
     * This is an internal method called after successful retrieval.
     * 
     * @param ao ActiveObjects instance for database operations
     * @param id The ID of the pending creation record to delete
     */
    private static void deletePendingLevel(ActiveObjects ao, long id) {
        ao.executeInTransaction(new TransactionCallback<Void>() {
            @Override
            public Void doInTransaction() {
                CLPendingCreation[] pendingLevel = ao.find(CLPendingCreation.class, "ID = ?", id);
                if (pendingLevel.length > 0) {
                    ao.delete(pendingLevel[0]);
                }
                return null;
            }
        });
    }
    
    /**
     * Retrieves a pending page creation by space key and page title, then deletes it.
     * 
     * This method is called from ClassificationLevelsListener when a page is first created
     * or viewed. It retrieves the stored classification and then deletes
     * the pending record since it's no longer needed.
     * 
     * @param ao ActiveObjects instance for database operations
     * @param spaceKey The space key where the page was created
     * @param pageTitle The title of the created page
     * @return The selected level ID, or 0 if no pending creation was found
     */
    public static long getPendingCreation(ActiveObjects ao, 
            String spaceKey, String pageTitle) {
        CLPendingCreation[] results = ao.find(CLPendingCreation.class, Query.select()
            .where("SPACE_KEY = ? AND PAGE_TITLE = ?", spaceKey, pageTitle).order("ID DESC"));
        
        // When several pending rows match the same space and title, only the newest is consumed.
        // The older ones stay for later calls.
        if (results.length > 0) {
            // The delete runs in its own transaction, separate from the find above. The id is
            // narrowed to int before being passed as long, so ids beyond int range would not
            // match.
            deletePendingLevel(ao, results[0].getId().intValue());
            return results[0].getSelectedLevelId();
        }
        
        // 0 means "nothing pending", so a level id of 0 could not be told apart from a miss.
        return 0L;
    }
}
