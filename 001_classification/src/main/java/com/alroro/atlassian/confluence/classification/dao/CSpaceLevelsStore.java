/*
 * Reads and writes per-space rows that link a space key to a global classification level, along
 * with that space's restricted groups and users stored as comma-separated strings. The read
 * methods match each active space row with its global level record and turn the stored strings
 * into lists, producing CSpaceLevelsBean objects. getCSpaceLevel creates a missing row through
 * createCSpaceLevel and then calls itself again to read that row back. Every write runs inside an
 * ActiveObjects transaction.
 */
package com.alroro.atlassian.confluence.classification.dao;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.core.util.StringUtils;
import com.atlassian.sal.api.transaction.TransactionCallback;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.alroro.atlassian.confluence.classification.model.CLevel;
import com.alroro.atlassian.confluence.classification.model.CSpaceLevels;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.java.ao.DBParam;

public class CSpaceLevelsStore {
    /**
     * Inserts one row in a transaction. The space key is passed as a DBParam, so it goes in with
     * the insert itself, while the global level id and status are written by the save that
     * follows. The created entity is not returned, so callers must query again to read it.
     */
    public static void createCSpaceLevel(ActiveObjects ao,
            CSpaceLevelsBean spaceLevelsBean) {
        ao.executeInTransaction(new TransactionCallback<CSpaceLevels>() {
            @Override
            public CSpaceLevels doInTransaction() {
                CSpaceLevels newSpaceLevels = ao.create(CSpaceLevels.class,
                        new DBParam("SPACE_KEY", spaceLevelsBean.getSpaceKey()));
                newSpaceLevels.setGlobalLevelId(spaceLevelsBean.getGlobalLevelId());
                newSpaceLevels.setStatus(spaceLevelsBean.isStatus());
                newSpaceLevels.save();
                return newSpaceLevels;
            }
        });
    }

    /**
     * Returns the active levels of one space as beans ordered by global level position, or null
     * rather than an empty list when the space has no active rows. For users, empty entries are
     * dropped and each name fills both of the first two RestrictedUserBean arguments.
     */
    public static List<CSpaceLevelsBean> getCSpaceLevels(
            ActiveObjects ao, String spaceKey) {
        CSpaceLevels[] spaceLevelsEntities =
            ao.find(CSpaceLevels.class,
                "SPACE_KEY = ? AND STATUS = ? ",
                spaceKey,
                true
            );

        // Fetch all active global levels once, indexed by id
        CLevel[] globalLevelsEntities =
            ao.find(CLevel.class,
                "STATUS = ?",
                true
            );
        // Indexing the active global levels by id lets each space row find its global level with
        // one map lookup instead of one query per row.
        Map<Integer, CLevel> globalLevels = new HashMap<>();
        for (CLevel cLevel : globalLevelsEntities) {
            globalLevels.put(cLevel.getId(), cLevel);
        }

        if (spaceLevelsEntities.length > 0) {
            // A TreeMap keyed by position sorts the result in ascending order, so rows at
            // positions 3, 1 and 2 come out as 1, 2, 3. A later row with the same position
            // replaces the earlier one.
            Map<Integer, CSpaceLevelsBean> levels = Maps.newTreeMap();

            for (CSpaceLevels cSpaceLevels : spaceLevelsEntities) {
                List<String> restrictedGroups = null;
                // A null column leaves the list null rather than empty, so callers can tell no
                // stored value apart from an empty one.
                if (cSpaceLevels.getRestrictGroups() != null) {
                    restrictedGroups = Arrays.asList(StringUtils.splitCommaSeparatedString(cSpaceLevels.getRestrictGroups()));
                }

                List<RestrictedUserBean> restrictedUsersBean = null;
                if (cSpaceLevels.getRestrictUsers() != null) {
                    restrictedUsersBean = new ArrayList<RestrictedUserBean>();
                    List<String> restrictedUsers = Arrays.asList(StringUtils.splitCommaSeparatedString(cSpaceLevels.getRestrictUsers()));
                    for (String restrictedUser : restrictedUsers) {
                        if (!restrictedUser.isEmpty()) {
                            restrictedUsersBean.add(new RestrictedUserBean(restrictedUser, restrictedUser, null));
                        }
                    }
                }
                CLevel globalLevel = globalLevels.get(cSpaceLevels.getGlobalLevelId());
                // The status is passed as true because the query above selected only rows whose
                // STATUS is true.
                CSpaceLevelsBean spaceLevelsBean = new CSpaceLevelsBean(
                    globalLevel.getId(),
                    globalLevel.getName(),
                    globalLevel.getDescription(),
                    globalLevel.getColorText(),
                    globalLevel.getColorBg(),
                    restrictedGroups,
                    restrictedUsersBean,
                    cSpaceLevels.getGlobalLevelId(),
                    spaceKey,
                    true
                );
                levels.put(globalLevel.getPos(), spaceLevelsBean);
            }
            return Lists.newArrayList(levels.values());
        }
        return null;
    }
    
    /**
     * Looks up one active space level plus its global level by id. A space with no row for an
     * active level gets one (status true, no restrictions) first. Returns null unless both exist.
     */
    public static CSpaceLevelsBean getCSpaceLevel(ActiveObjects ao,
            String spaceKey, long levelId) {
        // Matches on space, global level id and active status, so a row that exists but is
        // inactive counts as missing here. The global level is read whatever its status.
        CSpaceLevels[] cSpaceLevel =
            ao.find(CSpaceLevels.class,
                "SPACE_KEY = ? AND GLOBAL_LEVEL_ID = ? AND STATUS = ?",
                spaceKey,
                levelId,
                true
            );
        CLevel[] level =
            ao.find(CLevel.class,
                "ID = ?",
                levelId
            );
        // A row is created only when the space has no active row and the global level exists and
        // is active. An inactive or unknown level falls through to return null.
        if (cSpaceLevel.length == 0 && level.length > 0 && level[0].getStatus()) {
            createCSpaceLevel(ao, new CSpaceLevelsBean(null, null, level[0].getId(), spaceKey, true));
            // The second call finds the active row just created, so this branch is skipped and the
            // bean is built below.
            return getCSpaceLevel(ao, spaceKey, levelId);
        }
        if (cSpaceLevel.length > 0 && level.length > 0) {
            List<String> restrictedGroups = null;
            if (cSpaceLevel[0].getRestrictGroups() != null) {
                restrictedGroups = Arrays.asList(StringUtils
                    .splitCommaSeparatedString(cSpaceLevel[0]
                        .getRestrictGroups()));
            }
            List<RestrictedUserBean> restrictedUsersBean = null;
            if (cSpaceLevel[0].getRestrictUsers() != null) {
                restrictedUsersBean = new ArrayList<RestrictedUserBean>();
                List<String> restrictedUsers = Arrays.asList(StringUtils
                    .splitCommaSeparatedString(cSpaceLevel[0]
                        .getRestrictUsers()));
                for (String restrictedUser : restrictedUsers) {
                    if (!restrictedUser.isEmpty()) {
                        restrictedUsersBean.add(new RestrictedUserBean(
                            restrictedUser, restrictedUser, null
                        ));
                    }
                }
            }
            // Unlike getCSpaceLevels, this takes the status from the global level, so an active
            // space row under a disabled global level reports false.
            return new CSpaceLevelsBean(
                level[0].getId(),
                level[0].getName(),
                level[0].getDescription(),
                level[0].getColorText(),
                level[0].getColorBg(),
                restrictedGroups,
                restrictedUsersBean,
                cSpaceLevel[0].getGlobalLevelId(),
                spaceKey,
                level[0].getStatus()
            );
        }
        return null;
    }

    /**
     * Replaces the raw restriction strings of the first active row for this space and level.
     * Passing null clears a field, so the read methods then return a null list for it. If no
     * active row matches, nothing changes.
     */
    public static void updateCSpaceLevels(ActiveObjects ao, String spaceKey,
            Integer levelId, String groups, String users) {
        ao.executeInTransaction(new TransactionCallback<Void>() {
            @Override
            public Void doInTransaction() {
                CSpaceLevels[] spaceLevels =
                    ao.find(CSpaceLevels.class,
                        "SPACE_KEY = ? AND GLOBAL_LEVEL_ID = ? AND STATUS = ?",
                        spaceKey,
                        levelId,
                        true
                    );
                if (spaceLevels.length > 0) {
                    spaceLevels[0].setRestrictGroups(groups);
                    spaceLevels[0].setRestrictUsers(users);
                    spaceLevels[0].save();
                }
                return null;
            }
        });
    }

    /**
     * Sets the status on every row linked to the global level in all spaces, whatever their
     * current status. Setting false hides those rows from the active-only queries above, and
     * setting true makes them visible again.
     */
    public static void updateCSpaceLevelsStatus(ActiveObjects ao,
            long globalLevelId, boolean status) {
        ao.executeInTransaction(new TransactionCallback<Void>() {
            @Override
            public Void doInTransaction() {
                CSpaceLevels[] spaceLevels =
                    ao.find(CSpaceLevels.class,
                        "GLOBAL_LEVEL_ID = ? ",
                        globalLevelId
                    );
                for (CSpaceLevels cSpace : spaceLevels) {
                    cSpace.setStatus(status);
                    cSpace.save();
                }
                return null;
            }
        });
    }
}
