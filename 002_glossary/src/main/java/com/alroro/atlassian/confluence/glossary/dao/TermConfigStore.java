/*
 * Stores and reads glossary configuration rows (GTConfig) through ActiveObjects: one row per space
 * key, plus a row under the reserved key "WGLOSSARYGLOBAL8CONFIG" that holds the global settings.
 * Readers turn a row into a TermConfigBean and replace null columns with fixed defaults.
 * getTermConfigBySpaceKey creates a missing space row by copying the row flagged as default config
 * space, or the global settings when no row is flagged. The single-column update methods look up
 * the row for a key inside a transaction, change one column and save. They expect that row to
 * exist, so callers create it first, for example through getTermConfigBySpaceKey or
 * createTermConfigBySpaceKeyifNA.
 */
package com.alroro.atlassian.confluence.glossary.dao;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.core.util.StringUtils;
import com.atlassian.sal.api.transaction.TransactionCallback;
import com.alroro.atlassian.confluence.glossary.model.GTConfig;
import com.alroro.atlassian.confluence.glossary.utils.GLO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import net.java.ao.DBParam;

/**
 * All methods are static and hold no state of their own. The ActiveObjects instance is passed in
 * on every call, and the GTConfig table is the only shared state.
 */
public class TermConfigStore {

    
    /**
     * Create a new term configuration for a confluence space or the global configuration
     * @return the new term config object
     * */
    public static GTConfig createTermConfig(final ActiveObjects ao, final TermConfigBean termConfigBean) {
        // The insert and every setter run inside one executeInTransaction call. Only the space key
        // and the ten bean fields set below are written here; every other bean field is ignored by
        // this method.
        return ao.executeInTransaction(new TransactionCallback<GTConfig>() {
            @Override
            public GTConfig doInTransaction() {
                // The space key is given as a creation parameter, so it goes into the insert
                // itself rather than being set afterwards like the other columns.
                GTConfig termConfig = ao.create(GTConfig.class, new DBParam("SPACE_KEY", termConfigBean.getSpaceKey()));
                termConfig.setHMethod(termConfigBean.getHighlightMethod());
                termConfig.setHColor(termConfigBean.getHighlightColor());
                termConfig.setHBgColor(termConfigBean.getHighlightBgColor());
                termConfig.setAutoH(termConfigBean.getAutoHighlight());
                termConfig.setHAutoHover(termConfigBean.gethAutoHover());
                termConfig.setEnabledSpaces(termConfigBean.getEnabledSpaces());
                termConfig.setHDisabledSpaces(termConfigBean.gethDisabledSpaces());
                termConfig.setHCase(termConfigBean.getHighlightCase());
                termConfig.setHightFromSpaces(termConfigBean.getHightFromSpaces());
                termConfig.setPageNb(termConfigBean.getPageNb());
                // ActiveObjects setters change only the entity in memory, and this save() writes
                // them to the table before the entity is returned.
                termConfig.save();
                return termConfig;
            }
        });
    }

    
    /**Get the global term config settings */
    public static TermConfigBean getGlobalTermConfig(ActiveObjects ao) {
        // This method only reads. Unlike getTermConfigBySpaceKey, it creates nothing when the
        // global row is missing. If several rows carry the key, the first one returned by find is
        // used.
        GTConfig[] termsConfigEntities = ao.find(GTConfig.class, "SPACE_KEY = ? ", "WGLOSSARYGLOBAL8CONFIG");

        if (termsConfigEntities.length > 0) {
            // Null text columns fall back to the same defaults as the built-in bean below. A
            // stored page number of 0 becomes GLO.QUERY_LIMIT. enabledSpaces, grantedGroups,
            // defaultSpace, excludedTerms, hDisabledSpaces, limitTermContent and hightFromSpaces
            // pass through even when they are null.
            return new TermConfigBean("WGLOSSARYGLOBAL8CONFIG",
                    termsConfigEntities[0].getHMethod() != null ? termsConfigEntities[0].getHMethod() : "whole-word",
                    termsConfigEntities[0].getHColor() != null ? termsConfigEntities[0].getHColor() : "inherit",
                    termsConfigEntities[0].getHBgColor() != null ? termsConfigEntities[0].getHBgColor() : "#B3D4FF",
                    termsConfigEntities[0].getAutoH() != null ? termsConfigEntities[0].getAutoH() : "false",
                    termsConfigEntities[0].getDisplayOrder() != null ? termsConfigEntities[0].getDisplayOrder() : "chrono",
                    termsConfigEntities[0].getEnabledSpaces(), termsConfigEntities[0].getGrantedGroups(),
                    termsConfigEntities[0].getDefaultSpace(), termsConfigEntities[0].getHCase() != null ? termsConfigEntities[0].getHCase() : "false",
                    termsConfigEntities[0].getMultiDomains() != null ? termsConfigEntities[0].getMultiDomains() : "false",
                    termsConfigEntities[0].getExcludedTerms(),
                    termsConfigEntities[0].getEnabledLanguages() != null ? termsConfigEntities[0].getEnabledLanguages() : "false",
                    termsConfigEntities[0].getHDisabledSpaces(), termsConfigEntities[0].getPageNb() != 0 ? termsConfigEntities[0].getPageNb() : GLO.QUERY_LIMIT,
                    termsConfigEntities[0].getLimitTermContent(), termsConfigEntities[0].getHAutoHover() != null ? termsConfigEntities[0].getHAutoHover() : "false", termsConfigEntities[0].getHightFromSpaces());
        }

        // Built-in global defaults, returned when no global row exists. Here limitTermContent is
        // "none", while the branch above passes a stored null through unchanged.
        return new TermConfigBean(
                "WGLOSSARYGLOBAL8CONFIG",  // spaceKey
                "whole-word",              // highlightMethod
                "inherit",                 // highlightColor
                "#B3D4FF",                 // highlightBgColor
                "false",                   // autoHighlight
                "chrono",                  // displayOrder
                null,                      // enabledSpaces
                null,                      // grantedGroups
                null,                      // defaultSpace
                "false",                   // highlightCase
                "false",                   // multiDomains
                null,                      // excludedTerms
                "false",                   // enabledLanguages
                null,                      // hDisabledSpaces
                GLO.QUERY_LIMIT,           // pageNb
                "none",                    // limitTermContent
                "false",                   // hAutoHover
                null                       // hightFromSpaces
        );
    }

    /**
     * Checks whether term configuration exists, if not create term configuration for a confluence space 
     * and then return its values
     */
    public static TermConfigBean getTermConfigBySpaceKey(final ActiveObjects ao, String spaceKey) {
        //get config
        GTConfig[] termsConfigEntities = ao.find(GTConfig.class, "SPACE_KEY = ? ", spaceKey);

        // An existing row is mapped with the same null fallbacks as getGlobalTermConfig. The
        // bean's key is the spaceKey argument rather than the stored key.
        if(termsConfigEntities.length > 0)
            return new TermConfigBean(spaceKey, 
                                   termsConfigEntities[0].getHMethod() != null? termsConfigEntities[0].getHMethod() : "whole-word", 
                                   termsConfigEntities[0].getHColor() != null? termsConfigEntities[0].getHColor() : "inherit",
                                   termsConfigEntities[0].getHBgColor() != null? termsConfigEntities[0].getHBgColor() : "#B3D4FF", 
                                   termsConfigEntities[0].getAutoH() != null? termsConfigEntities[0].getAutoH() : "false",
                                   termsConfigEntities[0].getDisplayOrder() != null? termsConfigEntities[0].getDisplayOrder() : "chrono", 
                                   termsConfigEntities[0].getEnabledSpaces(),
                                   termsConfigEntities[0].getGrantedGroups(), termsConfigEntities[0].getDefaultSpace(),
                                   termsConfigEntities[0].getHCase() != null ? termsConfigEntities[0].getHCase() : "false", 
                                   termsConfigEntities[0].getMultiDomains() != null ? termsConfigEntities[0].getMultiDomains() : "false", 
                                   termsConfigEntities[0].getExcludedTerms(),
                                   termsConfigEntities[0].getEnabledLanguages() != null ? termsConfigEntities[0].getEnabledLanguages() : "false",
                                   termsConfigEntities[0].getHDisabledSpaces(), 
                                   termsConfigEntities[0].getPageNb() != 0 ? termsConfigEntities[0].getPageNb() : GLO.QUERY_LIMIT,
                                   termsConfigEntities[0].getLimitTermContent(), 
                                   termsConfigEntities[0].getHAutoHover() != null? termsConfigEntities[0].getHAutoHover() : "false",
                                   termsConfigEntities[0].getHightFromSpaces());

        else {
            // Holds the row created on either path below, and the bean returned at the end is
            // built from it.
            GTConfig gTConfig;
            
            // The global key is matched case-insensitively. A missing global row is created from
            // the same built-in defaults that getGlobalTermConfig returns when it finds no row.
            if(spaceKey.equalsIgnoreCase("WGLOSSARYGLOBAL8CONFIG"))
                gTConfig = TermConfigStore.createTermConfig(ao, new TermConfigBean(
                                                                            "WGLOSSARYGLOBAL8CONFIG", // spaceKey
                                                                            "whole-word",             // method
                                                                            "inherit",                // hColor
                                                                            "#B3D4FF",                // hBgColor
                                                                            "false",                  // autoH
                                                                            "chrono",                 // displayOrder
                                                                            null,                     // enabledSpaces
                                                                            null,                     // grantedGroups
                                                                            null,                     // defaultSpace
                                                                            "false",                  // hCase
                                                                            "false",                  // multiDomain
                                                                            null,                     // excludedTerms
                                                                            "false",                  // enabledLanguages
                                                                            null,                     // hDisabledSpaces
                                                                            GLO.QUERY_LIMIT,          // pageNb
                                                                            "none",                   // limitTermContent
                                                                            "false",                  // hAutoHover
                                                                            null                      // hightFromSpaces
                                                                        ));
            else {
            	//check whether there are terms config stored for de default space
            	TermConfigBean defaultSpaceConfigBean = TermConfigStore.getDefaultSpaceTermConfig(ao);
            	// The new space row copies the settings of the flagged default config space, or
            	// the global settings when no row is flagged.
            	if (defaultSpaceConfigBean != null) {
            		// Only the key is changed on this fresh bean. createTermConfig never writes
            		// the default-config-space flag, so the copied row does not become a second
            		// default space.
            		defaultSpaceConfigBean.setSpaceKey(spaceKey);
            		// The stored row is read back, so the caller sees what later reads return, not
            		// the template values that createTermConfig does not store, for example
            		// displayOrder or excludedTerms.
            		TermConfigStore.createTermConfig(ao, defaultSpaceConfigBean);
            		// The row now exists, so the recursive call takes the first branch and
            		// recurses only once.
            		return getTermConfigBySpaceKey(ao, spaceKey);
            	}
            	
            	//create new space term config
                TermConfigBean globalTermConfigBean = getGlobalTermConfig(ao);
                
                // The highlight colour, background colour, autoHighlight, highlightCase and
                // hAutoHover come from the global settings. The highlight method and every other
                // field use fixed defaults; a null global case or hover value becomes "false".
                gTConfig = TermConfigStore.createTermConfig(ao, new TermConfigBean(
                                                                            spaceKey,
                                                                            "whole-word",
                                                                            globalTermConfigBean.getHighlightColor(),
                                                                            globalTermConfigBean.getHighlightBgColor(),
                                                                            globalTermConfigBean.getAutoHighlight(),
                                                                            "chrono", null, null, null,
                                                                            globalTermConfigBean.getHighlightCase() != null ? globalTermConfigBean.getHighlightCase() : "false",
                                                                            "false", null, "false", null, GLO.QUERY_LIMIT,
                                                                            "none",
                                                                            globalTermConfigBean.gethAutoHover() != null ? globalTermConfigBean.gethAutoHover()  : "false",
                                                                            null));
            }
            // The returned bean takes the new row's colours, autoHighlight, case and hover values.
            // Every other field is a fixed default rather than a re-read of the stored row.
            return new TermConfigBean(spaceKey,
                    "whole-word", gTConfig.getHColor(),
                    gTConfig.getHBgColor(), gTConfig.getAutoH(),
                    "chrono", null, null, null,
                    gTConfig.getHCase() != null ? gTConfig.getHCase() : "false",
                    "false",
                    null, "false",
                    null, GLO.QUERY_LIMIT, "none", 
                    gTConfig.getHAutoHover() != null ? gTConfig.getHAutoHover()  : "false",
                    null
                    );
        }
    }
    
    /**
     * Creates the row for spaceKey from the default-space settings, or the global ones, when none
     * exists. It does nothing when a row is already there and returns nothing either way.
     */
    public static void createTermConfigBySpaceKeyifNA(ActiveObjects ao, String spaceKey) {
        //get config
        GTConfig[] termsConfigEntities = ao.find(GTConfig.class, "SPACE_KEY = ? ", spaceKey);

        if(termsConfigEntities.length == 0) {
        	TermConfigBean defaultSpaceConfigBean = TermConfigStore.getDefaultSpaceTermConfig(ao);
        	// getDefaultSpaceTermConfig returns either a bean built from the flagged row or
        	// getGlobalTermConfig's result, which is always a new bean. So the copy here can be
        	// rekeyed without a null check.
        	defaultSpaceConfigBean.setSpaceKey(spaceKey);
        	TermConfigStore.createTermConfig(ao, defaultSpaceConfigBean);
        }
    }
    
    /**
     * Unlike createTermConfigBySpaceKeyifNA, the caller supplies the settings. The caller's bean
     * is modified, since its space key is overwritten with spaceKey, but only when no row exists
     * yet.
     */
    public static void createTermConfigBySpaceKeyifNAUsingTemplate(ActiveObjects ao, String spaceKey, TermConfigBean termConfigBean) {
        //get config
        GTConfig[] termsConfigEntities = ao.find(GTConfig.class, "SPACE_KEY = ? ", spaceKey);

        if(termsConfigEntities.length == 0) {
        	termConfigBean.setSpaceKey(spaceKey);
        	TermConfigStore.createTermConfig(ao, termConfigBean);
        }
    }
    
    /**
     * Resets highlight settings for all spaces
     */
    public static void resetHighlightSettings(ActiveObjects ao) {
        // Get config
        TermConfigBean termConfigBean = TermConfigStore.getTermConfigBySpaceKey(ao, "WGLOSSARYGLOBAL8CONFIG");
        // The global bean is read first, which creates the global row if it is missing. Its
        // highlight fields are then copied onto every other row found in the table.
        GTConfig[] termsConfigEntities = ao.find(GTConfig.class);

        for (GTConfig gtConfig : termsConfigEntities) {
            // Each row must have a non-null space key. The global row is skipped
            // case-insensitively so that it is not rewritten with its own values.
            if (!gtConfig.getSpaceKey().equalsIgnoreCase("WGLOSSARYGLOBAL8CONFIG")) {
                // Each space is written through its own executeInTransaction call, one row at a
                // time.
                updateTermConfigForSpace(ao, gtConfig.getSpaceKey(), termConfigBean);
            }
        }
    }
    
    /**
     * Resets highlight settings for the given comma separated spaces
     */
    public static void resetHighlightSettings(ActiveObjects ao, String spaces) {
        // Get config
        TermConfigBean termConfigBean = TermConfigStore.getTermConfigBySpaceKey(ao, "WGLOSSARYGLOBAL8CONFIG");
        // Every key in the list must already have a row. Unlike the overload above, this one does
        // not filter out the global key if it appears in the list.
        for (String spaceKey : StringUtils.splitCommaSeparatedString(spaces)) {
        	updateTermConfigForSpace(ao, spaceKey, termConfigBean);
        }
    }

    /**
     * Helper method to update the term configuration for a specific space
     */
    private static void updateTermConfigForSpace(ActiveObjects ao, String spaceKey, final TermConfigBean termConfigBean) {
        // Copies only the five reset fields: highlight colour, background colour, autoHighlight,
        // highlightCase and hAutoHover. The highlight method, space lists, excludes and dashboard
        // settings stay as they are.
        ao.executeInTransaction(new TransactionCallback<Void>() {
            @Override
            public Void doInTransaction() {
                // A row for spaceKey must exist, because the first match is indexed directly. Only
                // that first match is changed.
                GTConfig[] termConfig = ao.find(GTConfig.class, "SPACE_KEY = ? ", spaceKey);
                termConfig[0].setHColor(termConfigBean.getHighlightColor());
                termConfig[0].setHBgColor(termConfigBean.getHighlightBgColor());
                termConfig[0].setAutoH(termConfigBean.getAutoHighlight());
                termConfig[0].setHCase(termConfigBean.getHighlightCase());
                termConfig[0].setHAutoHover(termConfigBean.gethAutoHover());
                termConfig[0].save();
                return null;
            }
        });
    }

    /**
     * Shows the single-column pattern the setters below share: find the row by key inside a
     * transaction, set one column, then save. Each one needs an existing row for spaceKey.
     */
    public static void updateTermConfigHDomain(ActiveObjects ao, String spaceKey, final String hDomain) {
        ao.executeInTransaction(new TransactionCallback<Void>() {
            @Override
            public Void doInTransaction() {
                GTConfig[] termConfig = ao.find(GTConfig.class, "SPACE_KEY = ? ", spaceKey);
                termConfig[0].setHDomain(hDomain);
                termConfig[0].save();
                return null;
            }
        });
    }

    /**
     * The flag is stored as text. The readers above substitute "false" only when the column is
     * null, so any other string passed here is returned unchanged.
     */
    public static void updateTermConfigAutoH(ActiveObjects ao, String spaceKey, final String autoH) {
        ao.executeInTransaction(new TransactionCallback<Void>() {
            @Override
            public Void doInTransaction() {
                GTConfig[] termConfig = ao.find(GTConfig.class, "SPACE_KEY = ? ", spaceKey);
                termConfig[0].setAutoH(autoH);
                termConfig[0].save();
                return null;
            }
        });
    }

    /**
     * The autoH parameter is written to the hAutoHover column, not to autoH. Readers return
     * "false" when that column is null.
     */
    public static void updateTermConfigAutoHover(ActiveObjects ao, String spaceKey, final String autoH) {
        ao.executeInTransaction(new TransactionCallback<Void>() {
            @Override
            public Void doInTransaction() {
                GTConfig[] termConfig = ao.find(GTConfig.class, "SPACE_KEY = ? ", spaceKey);
                termConfig[0].setHAutoHover(autoH);
                termConfig[0].save();
                return null;
            }
        });
    }

    /**
     * Readers fall back to "whole-word" only when this column is null, so any non-null value
     * stored here, even an empty one, is returned as is.
     */
    public static void updateTermConfigHMethod(ActiveObjects ao, String spaceKey, final String hMethod) {
        ao.executeInTransaction(new TransactionCallback<Void>() {
            @Override
            public Void doInTransaction() {
                GTConfig[] termConfig = ao.find(GTConfig.class, "SPACE_KEY = ? ", spaceKey);
                termConfig[0].setHMethod(hMethod);
                termConfig[0].save();
                return null;
            }
        });
    }

    /**
     * A null colour stored here makes readers return "inherit" in its place.
     */
    public static void updateTermConfigHColor(ActiveObjects ao, String spaceKey, final String hColor) {
        ao.executeInTransaction(new TransactionCallback<Void>() {
            @Override
            public Void doInTransaction() {
                GTConfig[] termConfig = ao.find(GTConfig.class, "SPACE_KEY = ? ", spaceKey);
                termConfig[0].setHColor(hColor);
                termConfig[0].save();
                return null;
            }
        });
    }

    /**
     * A null case setting stored here makes readers return "false" in its place.
     */
    public static void updateTermConfigHCase(ActiveObjects ao, String spaceKey, final String hCase) {
        ao.executeInTransaction(new TransactionCallback<Void>() {
            @Override
            public Void doInTransaction() {
                GTConfig[] termConfig = ao.find(GTConfig.class, "SPACE_KEY = ? ", spaceKey);
                termConfig[0].setHCase(hCase);
                termConfig[0].save();
                return null;
            }
        });
    }

    /**
     * Writes the defaultSpace text column. This is a separate column from the boolean
     * default-config-space flag set by updateTermConfigDefaultSpace.
     */
    public static void updateTermCreationDefaultSpace(ActiveObjects ao, String spaceKey, final String defaultSpace) {
        ao.executeInTransaction(new TransactionCallback<Void>() {
            @Override
            public Void doInTransaction() {
                GTConfig[] termConfig = ao.find(GTConfig.class, "SPACE_KEY = ? ", spaceKey);
                termConfig[0].setDefaultSpace(defaultSpace);
                termConfig[0].save();
                return null;
            }
        });
    }


    public static void updateSpaceHighlightFromSpaces(ActiveObjects ao, String spaceKey, final String spaces) {
        ao.executeInTransaction(new TransactionCallback<Void>() {
            @Override
            public Void doInTransaction() {
                GTConfig[] termConfig = ao.find(GTConfig.class, "SPACE_KEY = ? ", spaceKey);
                // An empty string is stored as null, so readers see the same value as a field that
                // was never set. spaces must be non-null because isEmpty() is called on it.
                if (spaces.isEmpty()) 
                    termConfig[0].setHightFromSpaces(null);
                else 
                    termConfig[0].setHightFromSpaces(spaces);
                
                termConfig[0].save();
                return null;
            }
        });
    }


    /**
     * Replaces the whole stored hDisabledSpaces value; the new value is not merged with what is
     * already stored.
     */
    public static void updateSpaceHDisabled(ActiveObjects ao, String spaceKey, final String enableValue) {
        ao.executeInTransaction(new TransactionCallback<Void>() {
            @Override
            public Void doInTransaction() {
                GTConfig[] termConfig = ao.find(GTConfig.class, "SPACE_KEY = ? ", spaceKey);
                termConfig[0].setHDisabledSpaces(enableValue);
                termConfig[0].save();
                return null;
            }
        });
    }

    /**
     * Replaces the stored enabledSpaces text. Unlike the grantedGroups and hightFromSpaces
     * setters, an empty string is stored as is rather than as null.
     */
    public static void updateSpaceTermCreation(ActiveObjects ao, String spaceKey, final String enableValue) {
        ao.executeInTransaction(new TransactionCallback<Void>() {
            @Override
            public Void doInTransaction() {
                GTConfig[] termConfig = ao.find(GTConfig.class, "SPACE_KEY = ? ", spaceKey);
                termConfig[0].setEnabledSpaces(enableValue);
                termConfig[0].save();
                return null;
            }
        });

    }

    public static void updateTermConfigPermissionsGroups(ActiveObjects ao, String spaceKey, final String groups) {
        ao.executeInTransaction(new TransactionCallback<Void>() {
            @Override
            public Void doInTransaction() {
                GTConfig[] termConfig = ao.find(GTConfig.class, "SPACE_KEY = ? ", spaceKey);
                // An empty group list is stored as null, while a non-empty one is stored verbatim.
                // groups must be non-null.
                if (groups.isEmpty())
                    termConfig[0].setGrantedGroups(null);
                else
                    termConfig[0].setGrantedGroups(groups);
                
                termConfig[0].save();
                return null;
            }
        });
    }

    /**
     * A null order stored here makes readers return "chrono" in its place.
     */
    public static void updateTermConfigDisplayOrder(ActiveObjects ao, String spaceKey, final String order) {
        ao.executeInTransaction(new TransactionCallback<Void>() {
            @Override
            public Void doInTransaction() {
                GTConfig[] termConfig = ao.find(GTConfig.class, "SPACE_KEY = ? ", spaceKey);
                termConfig[0].setDisplayOrder(order);
                termConfig[0].save();
                return null;
            }
        });
    }

    /**
     * The stored value is what getMultiDomains returns, and a null value reads back as "false".
     */
    public static void updateTermConfigMultiDomains(ActiveObjects ao, String spaceKey, final String multi) {
        ao.executeInTransaction(new TransactionCallback<Void>() {
            @Override
            public Void doInTransaction() {
                GTConfig[] termConfig = ao.find(GTConfig.class, "SPACE_KEY = ? ", spaceKey);
                termConfig[0].setMultiDomains(multi);
                termConfig[0].save();
                return null;
            }
        });
    }

    /**
     * The stored value is what getEnabledLanguages returns, and a null value reads back as
     * "false".
     */
    public static void updateTermConfigEnableLanguages(ActiveObjects ao, String spaceKey, final String enable) {
        ao.executeInTransaction(new TransactionCallback<Void>() {
            @Override
            public Void doInTransaction() {
                GTConfig[] termConfig = ao.find(GTConfig.class, "SPACE_KEY = ? ", spaceKey);
                termConfig[0].setEnabledLanguages(enable);
                termConfig[0].save();
                return null;
            }
        });
    }

    /**
     * A null background colour stored here makes readers return "#B3D4FF" in its place.
     */
    public static void updateTermConfigHBgColor(ActiveObjects ao, String spaceKey, final String hBgColor) {
        ao.executeInTransaction(new TransactionCallback<Void>() {
            @Override
            public Void doInTransaction() {
                GTConfig[] termConfig = ao.find(GTConfig.class, "SPACE_KEY = ? ", spaceKey);
                termConfig[0].setHBgColor(hBgColor);
                termConfig[0].save();
                return null;
            }
        });
    }

    /**
     * A value of 0 is stored as given, but every reader treats 0 as unset and returns
     * GLO.QUERY_LIMIT instead.
     */
    public static void updateTermConfigDashboardPageNumber(ActiveObjects ao, String spaceKey, final int number) {
        ao.executeInTransaction(new TransactionCallback<Void>() {
            @Override
            public Void doInTransaction() {
                GTConfig[] termConfig = ao.find(GTConfig.class, "SPACE_KEY = ? ", spaceKey);
                termConfig[0].setPageNb(number);
                termConfig[0].save();
                return null;
            }
        });
    }

    /**
     * Readers pass limitTermContent through without a default, so a null stored here reads back as
     * null.
     */
    public static void updateTermConfigDashboardTermContent(ActiveObjects ao, String spaceKey, final String termContent) {
        ao.executeInTransaction(new TransactionCallback<Void>() {
            @Override
            public Void doInTransaction() {
                GTConfig[] termConfig = ao.find(GTConfig.class, "SPACE_KEY = ? ", spaceKey);
                termConfig[0].setLimitTermContent(termContent);
                termConfig[0].save();
                return null;
            }
        });
    }

    public static String getMultiDomains(ActiveObjects ao) {
        String glossaryMultiDomains = "false";
        // This goes through getTermConfigBySpaceKey, so a call creates the global row if it is
        // missing. The result is "false" when multiDomains is unset.
        TermConfigBean configBean = TermConfigStore.getTermConfigBySpaceKey(ao, "WGLOSSARYGLOBAL8CONFIG");
        
        if (configBean != null && configBean.getMultiDomains() != null) {
            glossaryMultiDomains = configBean.getMultiDomains();
        }
        return glossaryMultiDomains;
    }
    
    /**
     * Reads the value directly from the ao table, without creating the global config
     */
    public static String getEnabledLanguages(ActiveObjects ao) {
        String glossaryEnabledLanguages = "false";
        // Returns "false" when no global row exists or its enabledLanguages column is null;
        // otherwise the first matching row's value.
        GTConfig[] termsConfigEntities = ao.find(GTConfig.class, "SPACE_KEY = ? ", "WGLOSSARYGLOBAL8CONFIG");
        
        if (termsConfigEntities.length > 0) {
            if ( termsConfigEntities[0].getEnabledLanguages() != null) {
                glossaryEnabledLanguages = termsConfigEntities[0].getEnabledLanguages();
            }
        }
        return glossaryEnabledLanguages;
    }

    
    /**
     * Merges new excluded terms into the stored comma-separated list. Existing terms are kept, and
     * exact duplicates are dropped.
     */
    public static void updateTermConfigHighlightExcludes(ActiveObjects ao, String spaceKey, final String excludes) {
        ao.executeInTransaction(new TransactionCallback<Void>() {
            @Override
            public Void doInTransaction() {
                GTConfig[] termConfig = ao.find(GTConfig.class, "SPACE_KEY = ? ", spaceKey);
                String excludedTerms = termConfig[0].getExcludedTerms();
                // A HashSet removes duplicates by case-sensitive equality. For example, stored
                // "a,b" plus excludes "b,c" gives the set {a, b, c}, while "A" and "a" would both
                // be kept.
                Set<String> listNew = new HashSet<>();
                if (null != excludedTerms) {
                    List<String> list = Arrays.asList(StringUtils.splitCommaSeparatedString(excludedTerms));
                    listNew.addAll(list);
                }

                // excludes must be non-null. Each comma-separated piece is added as split, with no
                // trimming done here.
                for (String newTerm : StringUtils.splitCommaSeparatedString(excludes)) {
                    listNew.add(newTerm);
                }

                // The rebuilt string follows HashSet iteration order, so the stored order of terms
                // can change after each merge.
                termConfig[0].setExcludedTerms(StringUtils.createCommaSeperatedString(listNew));
                termConfig[0].save();
                return null;
            }
        });
    }
    
    /**
     * Removes every stored excluded term equal to termToDelete, ignoring case. If the stored list
     * is null or empty, nothing is written.
     */
    public static void deleteTermConfigHighlightExclude(ActiveObjects ao, String spaceKey, final String termToDelete) {       
    	ao.executeInTransaction(new TransactionCallback<Void>() {
            @Override
            public Void doInTransaction() {
            	GTConfig[] termConfig = ao.find(GTConfig.class, "SPACE_KEY = ? ", spaceKey);
            	String oldExcludedTerms = termConfig[0].getExcludedTerms();
            	
            	if (oldExcludedTerms != null && !oldExcludedTerms.isEmpty()) {
            		List<String> newExcludedTermsList = new ArrayList<>();
                	List<String> oldExcludedTermsList = new LinkedList<>(Arrays.asList(StringUtils.splitCommaSeparatedString(oldExcludedTerms)));

                	for (String oldExcluded : oldExcludedTermsList) {
                		// Matching ignores case, and the surviving terms keep their stored order.
                		// For example, "Foo,bar,foo" with termToDelete "FOO" becomes "bar".
                		if (!oldExcluded.equalsIgnoreCase(termToDelete))
                			newExcludedTermsList.add(oldExcluded);
                	}
                	
                	termConfig[0].setExcludedTerms(StringUtils.createCommaSeperatedString(newExcludedTermsList));
                	termConfig[0].save();
            	}
            	
            	return null;
            }
        });
    }
    
    /**
     * Returns the first entry of a comma-separated space list, or null when splitting yields no
     * entries.
     */
    public static String getOneEnabledSpace(String glossaryEnabledSpaces) {
        // The input must be non-null and non-empty because charAt(0) is read first. A single
        // leading comma is dropped, so ",SP1,SP2" gives "SP1".
        if (glossaryEnabledSpaces.charAt(0) == ',') {
            glossaryEnabledSpaces = glossaryEnabledSpaces.substring(1);
        }
        List<String> result = Arrays.asList(StringUtils.splitCommaSeparatedString(glossaryEnabledSpaces));
        if (result.size() > 0) {
            return result.get(0);
        }
        return null;
    }
    
    /**
     * Returns the raw glossary-managers column, or null when no row exists for spaceKey. No row is
     * created.
     */
    public static String getTermConfigGlossaryManagers(ActiveObjects ao, String spaceKey) {
        //get config
        GTConfig[] termsConfigEntities = ao.find(GTConfig.class, "SPACE_KEY = ? ", spaceKey);
        if(termsConfigEntities.length > 0) {
        	return termsConfigEntities[0].getGlossaryManagers();	
        }
        
        return null;
    }
    
    /**
     * True only when a user is logged in and belongs to at least one group named in the space's
     * glossary-managers list. Anonymous users and an empty list give false.
     */
    public static boolean isGlossaryManagers(ActiveObjects ao, UserAccessor userAccessor, String spaceKey) {
    	boolean isGlossaryManager = false;

    	String groupsAsName = TermConfigStore.getTermConfigGlossaryManagers(ao, spaceKey);
    	// Get the currently logged in user
    	ConfluenceUser currentUser = AuthenticatedUserThreadLocal.get();

    	// Both conditions must hold before any group lookup is made. A missing row, a null list or
    	// an empty list therefore skips the loop.
    	if ((currentUser != null) && (groupsAsName != null && !groupsAsName.isEmpty())) {
    		List<String> groupsList = Arrays.asList(StringUtils.splitCommaSeparatedString(groupsAsName));

    		// replaceAll works on the fixed-size Arrays.asList view because it only sets elements
    		// in place; adding or removing entries would throw. Trimming lets " group-a" match
    		// "group-a".
    		groupsList.replaceAll(String::trim); 
    		for (String groupAsName : groupsList) {

    			if (!groupAsName.isEmpty()) {
    				// Membership is checked by the current user's name. The loop stops at the
    				// first group that matches, and blank entries are skipped before this call.
    				boolean hasMembership = userAccessor.hasMembership(groupAsName, currentUser.getName());
    				if (hasMembership) {
    					isGlossaryManager = true;
    					break;
    				}
    			}
    		}	
    	}
    	return isGlossaryManager;
    }
    
    /**
     * An empty group list is stored as null, so getTermConfigGlossaryManagers returns null and
     * isGlossaryManagers returns false for everyone. groups must be non-null.
     */
    public static void updateTermConfigGlossaryManagers(ActiveObjects ao, String spaceKey, final String groups) {
        ao.executeInTransaction(new TransactionCallback<Void>() {
            @Override
            public Void doInTransaction() {
                GTConfig[] termConfig = ao.find(GTConfig.class, "SPACE_KEY = ? ", spaceKey);
                
                if (groups.isEmpty())
                	termConfig[0].setGlossaryManagers(null);
                else
                	termConfig[0].setGlossaryManagers(groups);
                
                termConfig[0].save();
                return null;
            }
        });
    }
    
    /**
     * Deletes all glossary term configs
     */
    public static void deleteGTConfig(ActiveObjects ao) {
        // Fetches every row, including the global one and the default-config-space row, so nothing
        // from this table remains afterwards.
        GTConfig[] termConfig = ao.find(GTConfig.class);
        if(termConfig != null) {
            ao.delete(termConfig);
        }
        // Clears ActiveObjects' entity value caches after the delete.
        ao.flushAll();
    }
    
    
    /**
     * Get the term config of the default config space, or the global term config if there is none
     */
    public static TermConfigBean getDefaultSpaceTermConfig(ActiveObjects ao) {
        // Looks for the row whose default-config-space flag is true. If several rows are flagged,
        // the first one returned by find wins.
        GTConfig[] termsConfigEntities = ao.find(GTConfig.class, "DEFAULT_CONFIG_SPACE = ? ", true);

        if (termsConfigEntities.length > 0) {
            // The bean keeps the flagged space's own key, so callers that copy it to another space
            // must reset the key first, as getTermConfigBySpaceKey and
            // createTermConfigBySpaceKeyifNA do.
            return new TermConfigBean(
                    termsConfigEntities[0].getSpaceKey(),
                    termsConfigEntities[0].getHMethod() != null ? termsConfigEntities[0].getHMethod() : "whole-word",
                    termsConfigEntities[0].getHColor() != null ? termsConfigEntities[0].getHColor() : "inherit",
                    termsConfigEntities[0].getHBgColor() != null ? termsConfigEntities[0].getHBgColor() : "#B3D4FF",
                    termsConfigEntities[0].getAutoH() != null ? termsConfigEntities[0].getAutoH() : "false",
                    termsConfigEntities[0].getDisplayOrder() != null ? termsConfigEntities[0].getDisplayOrder() : "chrono",
                    termsConfigEntities[0].getEnabledSpaces(), termsConfigEntities[0].getGrantedGroups(), 
                    termsConfigEntities[0].getDefaultSpace(), 
                    termsConfigEntities[0].getHCase() != null ? termsConfigEntities[0].getHCase() : "false",
                    termsConfigEntities[0].getMultiDomains() != null ? termsConfigEntities[0].getMultiDomains() : "false",
                    termsConfigEntities[0].getExcludedTerms(), 
                    termsConfigEntities[0].getEnabledLanguages() != null ? termsConfigEntities[0].getEnabledLanguages() : "false",
                    termsConfigEntities[0].getHDisabledSpaces(),
                    termsConfigEntities[0].getPageNb() != 0 ? termsConfigEntities[0].getPageNb() : GLO.QUERY_LIMIT,
                    termsConfigEntities[0].getLimitTermContent(), termsConfigEntities[0].getHAutoHover() != null ? termsConfigEntities[0].getHAutoHover() : "false",
                    termsConfigEntities[0].getHightFromSpaces());
        } else {
        	// Falls back to the global settings. This reads the global row if present or the
        	// built-in defaults, and creates nothing.
        	return getGlobalTermConfig(ao);
        }
    }
    
    /**
     * Get the space key of an existing default space 
     */
    public static String getExistingDefaultSpaceTermConfigSpaceKey(ActiveObjects ao) {
        // Uses the same flag query as getDefaultSpaceTermConfig. It returns the first flagged
        // row's key, or null when no row is flagged.
        GTConfig[] termsConfigEntities = ao.find(GTConfig.class, "DEFAULT_CONFIG_SPACE = ? ", true);

        if (termsConfigEntities.length > 0) {
            return termsConfigEntities[0].getSpaceKey();
        } else {
        	return null;
        }
    }
    
    
    /**
     * Sets the flag on this row only and does not clear it on other rows. Making a new default
     * space therefore also needs the old one set to false, or getDefaultSpaceTermConfig may pick
     * either row.
     */
    public static void updateTermConfigDefaultSpace(ActiveObjects ao, String spaceKey, final boolean defaultConfigSpace) {
        ao.executeInTransaction(new TransactionCallback<Void>() {
            @Override
            public Void doInTransaction() {
                GTConfig[] termConfig = ao.find(GTConfig.class, "SPACE_KEY = ? ", spaceKey);
                termConfig[0].setDefaultConfigSpace(defaultConfigSpace);
                termConfig[0].save();
                return null;
            }
        });
    }    
}
