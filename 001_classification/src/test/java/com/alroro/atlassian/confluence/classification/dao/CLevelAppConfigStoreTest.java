package com.alroro.atlassian.confluence.classification.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.alroro.atlassian.confluence.classification.model.CLevelsConfig;

import org.junit.jupiter.api.Test;

class CLevelAppConfigStoreTest {

	private static final String GLOBAL = "WCLEVELGLOBAL8CONFIG";

	@Test
	void spaceMissSeedsRowFromGlobalRow() {
		ActiveObjects ao = ActiveObjects.create("clevelconfig" + System.nanoTime(), CLevelsConfig.class);
		// auto, no space admin, force, classification disabled, auto restrictions
		CLevelAppConfigStore.createCLevelConfig(ao, new CLevelAppConfigBean(GLOBAL, 7, true, false, true, false, true));

		CLevelAppConfigBean seeded = CLevelAppConfigStore.getAppConfigBySpace(ao, "DS");
		assertEquals(7, seeded.getDefaultLevel());
		assertTrue(seeded.isAutoClassification());
		assertFalse(seeded.isSpaceAdmin());
		assertTrue(seeded.isForceClassification());
		assertTrue(seeded.isEnableClassification()); // always on for a seeded space
		assertTrue(seeded.isAutoRestrictions());
		assertEquals(1, ao.count(CLevelsConfig.class, "SPACE_KEY = ? ", "DS"));

		// Once stored, the space row is read back and no longer follows the global row.
		CLevelAppConfigStore.updateDefaultLevel(ao, GLOBAL, 9);
		CLevelAppConfigStore.updateEnableClassification(ao, "DS", false);
		CLevelAppConfigBean stored = CLevelAppConfigStore.getAppConfigBySpace(ao, "DS");
		assertEquals(7, stored.getDefaultLevel());
		assertFalse(stored.isEnableClassification());
		assertEquals(1, ao.count(CLevelsConfig.class, "SPACE_KEY = ? ", "DS"));
	}
}
