/*
 * Reads and writes classification settings stored as CLevelsConfig rows in Active Objects, one row
 * per space key plus one row under a reserved global key. Reads go through getAppConfigBySpace,
 * which copies a space's row into a CLevelAppConfigBean. When the space has no row, it creates one
 * from the global row with classification enabled. All single-space setters except
 * updateSpaceAdminClassification call it first, so the row they look up inside their transaction
 * exists. The bulk setters walk global-type spaces to create missing rows, then set the flag on
 * every non-global row; getControlPanelStatus summarizes each flag across rows.
 */
package com.alroro.atlassian.confluence.classification.dao;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.spaces.SpaceType;
import com.atlassian.confluence.spaces.SpacesQuery;
import com.atlassian.sal.api.transaction.TransactionCallback;
import com.alroro.atlassian.confluence.classification.model.CLevelsConfig;
import com.alroro.atlassian.confluence.classification.rest.level.CLevelOverview;

import java.util.List;

import net.java.ao.DBParam;

public class CLevelAppConfigStore {

	/**
	 * Inserts a new row with SPACE_KEY set at creation through DBParam, copies the other six
	 * values and saves, all in one transaction. It never checks for an existing row with the same
	 * key; callers in this class only call it after finding none.
	 */
	public static void createCLevelConfig(final ActiveObjects ao, final CLevelAppConfigBean appConfigBean) {
		ao.executeInTransaction(new TransactionCallback<CLevelsConfig>() {
			@Override
			public CLevelsConfig doInTransaction() {

				final CLevelsConfig cLevelAppConfig = ao.create(CLevelsConfig.class, new DBParam("SPACE_KEY", appConfigBean.getSpaceKey()));
				cLevelAppConfig.setDefaultLevel(appConfigBean.getDefaultLevel());
				cLevelAppConfig.setAutoClassification(appConfigBean.isAutoClassification());
				cLevelAppConfig.setSpaceAdmin(appConfigBean.isSpaceAdmin());
				cLevelAppConfig.setForceClassification(appConfigBean.isForceClassification());
				cLevelAppConfig.setEnableClassification(appConfigBean.isEnableClassification());
				cLevelAppConfig.setAutoRestrictions(appConfigBean.isAutoRestrictions());
				cLevelAppConfig.save();
				return cLevelAppConfig;
			}
		});
	}

	public static CLevelAppConfigBean getAppConfigGlobal(final ActiveObjects ao) {

		// Looks up the row stored under the reserved global key; if several match, only the first
		// is read.
		CLevelsConfig[] appConfigEntities = ao.find(CLevelsConfig.class, "SPACE_KEY = ? ", "WCLEVELGLOBAL8CONFIG");

		if (appConfigEntities.length > 0) {
			return new CLevelAppConfigBean("WCLEVELGLOBAL8CONFIG", appConfigEntities[0].getDefaultLevel(),
					appConfigEntities[0].getAutoClassification(), appConfigEntities[0].getSpaceAdmin(),
					appConfigEntities[0].getForceClassification(), appConfigEntities[0].getEnableClassification(),
					appConfigEntities[0].getAutoRestrictions());
		}

		// Callers in this class use the result without a null check, so the global row must exist
		// before they run.
		return null;
	}

	public static CLevelAppConfigBean getAppConfigBySpace(final ActiveObjects ao, String spaceKey) {

		// Same query as the global read but for the given key; the first match wins.
		CLevelsConfig[] appConfigEntities = ao.find(CLevelsConfig.class, "SPACE_KEY = ? ", spaceKey);

		if (appConfigEntities.length > 0) {
			return new CLevelAppConfigBean(spaceKey, appConfigEntities[0].getDefaultLevel(),
					appConfigEntities[0].getAutoClassification(), appConfigEntities[0].getSpaceAdmin(),
					appConfigEntities[0].getForceClassification(), appConfigEntities[0].getEnableClassification(),
					appConfigEntities[0].getAutoRestrictions());
		}

		else {
			// No row yet: copy the global defaults, force enableClassification to true, persist
			// the new row and return the same values. For example, a global row with defaultLevel
			// 2 and all flags false yields a space row with level 2, enable true and the other
			// flags false.
			CLevelAppConfigBean cLevelAppConfigBeanGlobal = getAppConfigGlobal(ao);
			CLevelAppConfigBean cLevelAppConfigBeanSpace = new CLevelAppConfigBean(spaceKey,
					cLevelAppConfigBeanGlobal.getDefaultLevel(), cLevelAppConfigBeanGlobal.isAutoClassification(),
					cLevelAppConfigBeanGlobal.isSpaceAdmin(), cLevelAppConfigBeanGlobal.isForceClassification(), true, cLevelAppConfigBeanGlobal.isAutoRestrictions());
			createCLevelConfig(ao, cLevelAppConfigBeanSpace);
			return cLevelAppConfigBeanSpace;
		}

	}

	/**
	 * Seeds the space's row from the global row first when it is missing, as getAppConfigBySpace does.
	 */
	public static void updateAutoClassification(final ActiveObjects ao, final String spaceKey,
			final boolean autoClassification) {
		// Called only for its seeding side effect; the returned bean is discarded.
		getAppConfigBySpace(ao, spaceKey);

		ao.executeInTransaction(new TransactionCallback<Void>() {
			@Override
			public Void doInTransaction() {

				// Index 0 exists because the call above has made sure a row for spaceKey is
				// present.
				CLevelsConfig[] cLevelAppConfig = ao.find(CLevelsConfig.class, "SPACE_KEY = ? ", spaceKey);
				cLevelAppConfig[0].setAutoClassification(autoClassification);
				cLevelAppConfig[0].save();
				return null;
			}
		});

	}

	public static void bulkUpdateAutoClassification(final ActiveObjects ao, SpaceManager spaceManager,
			final boolean enable) {

		// Only spaces of type GLOBAL are visited, so other space types get no row created here.
		List<Space> spaces = spaceManager.getAllSpaces(SpacesQuery.newQuery().withSpaceType(SpaceType.GLOBAL).build());
		CLevelAppConfigBean cLevelAppConfigBeanGlobal = getAppConfigGlobal(ao);

		for (Space space : spaces) {

			CLevelsConfig[] cLevelAppConfig = ao.find(CLevelsConfig.class, "SPACE_KEY = ? ", space.getKey());
			// A space without a row is seeded from the global row, with enable true and the other
			// flags taken from the global row rather than from enable. The pass after the loop
			// then sets the flag on it as well.
			if (cLevelAppConfig.length == 0) {
				CLevelAppConfigBean cLevelAppConfigBeanSpace = new CLevelAppConfigBean(space.getKey(),
						cLevelAppConfigBeanGlobal.getDefaultLevel(), cLevelAppConfigBeanGlobal.isAutoClassification(),
						cLevelAppConfigBeanGlobal.isSpaceAdmin(), cLevelAppConfigBeanGlobal.isForceClassification(),
						true, cLevelAppConfigBeanGlobal.isAutoRestrictions());
				createCLevelConfig(ao, cLevelAppConfigBeanSpace);

			} else {
				// Existing rows are saved here, outside the transaction below, and set again in
				// that pass.
				cLevelAppConfig[0].setAutoClassification(enable);
				cLevelAppConfig[0].save();
			}
		}

		// A second pass over every stored row, including rows whose keys were not in the space
		// list and rows just created. It sets the flag on all of them except the global row, so
		// the global default stays unchanged.
		ao.executeInTransaction(new TransactionCallback<Void>() {
			@Override
			public Void doInTransaction() {

				CLevelsConfig[] cLevelAppConfig = ao.find(CLevelsConfig.class);
				for (CLevelsConfig spaceAppConfig : cLevelAppConfig) {
					if (!"WCLEVELGLOBAL8CONFIG".equals(spaceAppConfig.getSpaceKey())) {
						spaceAppConfig.setAutoClassification(enable);
						spaceAppConfig.save();
					}
				}
				return null;
			}
		});

	}

	/**
	 * Same two-pass pattern as bulkUpdateAutoClassification, applied to forceClassification.
	 */
	public static void bulkUpdateForceClassification(final ActiveObjects ao, SpaceManager spaceManager, final boolean enable) {

		List<Space> spaces = spaceManager.getAllSpaces(SpacesQuery.newQuery().withSpaceType(SpaceType.GLOBAL).build());
		CLevelAppConfigBean cLevelAppConfigBeanGlobal = getAppConfigGlobal(ao);
		
		for (Space space : spaces) {

			CLevelsConfig[] cLevelAppConfig = ao.find(CLevelsConfig.class, "SPACE_KEY = ? ", space.getKey());
			if (cLevelAppConfig.length == 0) {
				CLevelAppConfigBean cLevelAppConfigBeanSpace = new CLevelAppConfigBean(space.getKey(),
						cLevelAppConfigBeanGlobal.getDefaultLevel(), cLevelAppConfigBeanGlobal.isAutoClassification(),
						cLevelAppConfigBeanGlobal.isSpaceAdmin(), cLevelAppConfigBeanGlobal.isForceClassification(),
						true,cLevelAppConfigBeanGlobal.isAutoRestrictions());
				createCLevelConfig(ao, cLevelAppConfigBeanSpace);

			} else {
				cLevelAppConfig[0].setForceClassification(enable);
				cLevelAppConfig[0].save();
			}

		}

		ao.executeInTransaction(new TransactionCallback<Void>() {
			@Override
			public Void doInTransaction() {

				CLevelsConfig[] cLevelAppConfig = ao.find(CLevelsConfig.class);
				for (CLevelsConfig spaceAppConfig : cLevelAppConfig) {
					if (!"WCLEVELGLOBAL8CONFIG".equals(spaceAppConfig.getSpaceKey())) {
						spaceAppConfig.setForceClassification(enable);
						spaceAppConfig.save();
					}
				}
				return null;
			}
		});

	}

	/**
	 * Like the other single-space updates, seeds a missing row first.
	 */
	public static void updateForceClassification(final ActiveObjects ao, final String spaceKey,
			final boolean forceClassification) {
		getAppConfigBySpace(ao, spaceKey);

		ao.executeInTransaction(new TransactionCallback<Void>() {
			@Override
			public Void doInTransaction() {
				CLevelsConfig[] cLevelAppConfig = ao.find(CLevelsConfig.class, "SPACE_KEY = ? ", spaceKey);
				cLevelAppConfig[0].setForceClassification(forceClassification);
				cLevelAppConfig[0].save();
				return null;
			}
		});

	}

	/**
	 * Unlike the other single-space setters, this does not seed first, so a row for spaceKey must
	 * already exist when it is called.
	 */
	public static void updateSpaceAdminClassification(final ActiveObjects ao, final String spaceKey,
			final boolean spaceAdmin) {

		ao.executeInTransaction(new TransactionCallback<Void>() {
			@Override
			public Void doInTransaction() {
				CLevelsConfig[] cLevelAppConfig = ao.find(CLevelsConfig.class, "SPACE_KEY = ? ", spaceKey);
				cLevelAppConfig[0].setSpaceAdmin(spaceAdmin);
				cLevelAppConfig[0].save();
				return null;
			}
		});

	}

	public static void updateEnableClassification(final ActiveObjects ao, final String spaceKey,
			final boolean enable) {
		// A seeded row comes out enabled; the transaction then writes enable, so passing false
		// leaves a disabled row even for a space that had none.
		getAppConfigBySpace(ao, spaceKey);

		ao.executeInTransaction(new TransactionCallback<Void>() {
			@Override
			public Void doInTransaction() {
				CLevelsConfig[] cLevelAppConfig = ao.find(CLevelsConfig.class, "SPACE_KEY = ? ", spaceKey);
				cLevelAppConfig[0].setEnableClassification(enable);
				cLevelAppConfig[0].save();
				return null;
			}
		});

	}
	
	public static void updateSpaceAutoRestrictions(final ActiveObjects ao, final String spaceKey,
			final boolean autoRestrictions) {
		getAppConfigBySpace(ao, spaceKey);

		ao.executeInTransaction(new TransactionCallback<Void>() {
			@Override
			public Void doInTransaction() {
				CLevelsConfig[] cLevelAppConfig = ao.find(CLevelsConfig.class, "SPACE_KEY = ? ", spaceKey);
				cLevelAppConfig[0].setAutoRestrictions(autoRestrictions);
				cLevelAppConfig[0].save();
				return null;
			}
		});

	}


	/**
	 * Seeds a missing row, then stores levelId exactly as given, null included.
	 */
	public static void updateDefaultLevel(final ActiveObjects ao, final String spaceKey, final Integer levelId) {
		getAppConfigBySpace(ao, spaceKey);

		ao.executeInTransaction(new TransactionCallback<Void>() {
			@Override
			public Void doInTransaction() {
				CLevelsConfig[] cLevelAppConfig = ao.find(CLevelsConfig.class, "SPACE_KEY = ? ", spaceKey);
				cLevelAppConfig[0].setDefaultLevel(levelId);
				cLevelAppConfig[0].save();
				return null;
			}
		});

	}

	/**
	 * Builds one summary string per flag from row counts. The total counts every row, and each
	 * flag count drops the global row when the global row has that flag set, so both sides cover
	 * space rows only.
	 */
	public static CLevelOverview getControlPanelStatus(final ActiveObjects ao) {

		int countAllSpaces = ao.count(CLevelsConfig.class);
		// the global configuration row is not a space
		countAllSpaces = countAllSpaces - 1;
		CLevelAppConfigBean cLevelAppConfigBean = getAppConfigGlobal(ao);

		int enableAppTrueCount = ao.count(CLevelsConfig.class, "ENABLE_CLASSIFICATION = ? ", true);
		if (cLevelAppConfigBean.isEnableClassification())
			enableAppTrueCount = enableAppTrueCount - 1;
		String enableAppResult = "partially enabled";

		// Example: 5 rows (4 spaces plus global), with 3 enabled including global, gives 4 against
		// 2, so the result is partially enabled; 4 against 4 would report enabled in all spaces.
		// With no space rows, 0 equals 0 and the first branch wins, reporting enabled.
		if (countAllSpaces == enableAppTrueCount)
			enableAppResult = "enabled in all spaces";
		else if (enableAppTrueCount == 0)
			enableAppResult = "disabled in all spaces";

		int autoClassTrueCount = ao.count(CLevelsConfig.class, "AUTO_CLASSIFICATION = ? ", true);
		if (cLevelAppConfigBean.isAutoClassification())
			autoClassTrueCount = autoClassTrueCount - 1;
		String autoClassResult = "partially enabled";

		if (countAllSpaces == autoClassTrueCount)
			autoClassResult = "enabled in all spaces";
		else if (autoClassTrueCount == 0)
			autoClassResult = "disabled in all spaces";

		int forceClassTrueCount = ao.count(CLevelsConfig.class, "FORCE_CLASSIFICATION = ? ", true);
		if (cLevelAppConfigBean.isForceClassification())
			forceClassTrueCount = forceClassTrueCount - 1;
		String forceClassResult = "partially enabled";

		if (countAllSpaces == forceClassTrueCount)
			forceClassResult = "enabled in all spaces";
		else if (forceClassTrueCount == 0)
			forceClassResult = "disabled in all spaces";

		// Same counting rule as above; the four summaries are independent of each other.
		int autoRestrictionsTrueCount = ao.count(CLevelsConfig.class, "AUTO_RESTRICTIONS = ? ", true);
		if (cLevelAppConfigBean.isAutoRestrictions())
			autoRestrictionsTrueCount = autoRestrictionsTrueCount - 1;
		String autoRestrictionsResult = "partially enabled";

		if (countAllSpaces == autoRestrictionsTrueCount)
			autoRestrictionsResult = "enabled in all spaces";
		else if (autoRestrictionsTrueCount == 0)
			autoRestrictionsResult = "disabled in all spaces";
		
		// Results are passed in the order enable, auto classification, force classification, auto
		// restrictions.
		return new CLevelOverview(enableAppResult, autoClassResult, forceClassResult, autoRestrictionsResult);

	}

}
