package com.alroro.atlassian.confluence.classification.rest.pagelevel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.alroro.atlassian.confluence.classification.model.CPageLevel;

import java.util.Date;

import org.junit.jupiter.api.Test;

class PageLevelStoreTest {

	@Test
	void statusFollowsTrashAndRestore() {
		ActiveObjects ao = ActiveObjects.create("pagelevel" + System.nanoTime(), CPageLevel.class);
		assertNull(PageLevelStore.getPageLevelByPageId(ao, 42L, false));

		PageLevelStore.createNewLevelFromBean(ao, new PageLevelBean(0, 42L, "DS", 3L, "admin", new Date(), 1, true));
		PageLevelStore.createNewLevelFromBean(ao, new PageLevelBean(0, 43L, "DS", null, "admin", new Date(), 1, true));
		assertNull(PageLevelStore.getPageLevelByPageId(ao, 43L, false).getLevelId());
		assertEquals(1, PageLevelStore.findPageLevelByLevelIdPerSpace(ao, "DS", 3L).length);

		PageLevelStore.setPageLevelStatus(ao, 42L, false);
		assertNull(PageLevelStore.getPageLevelByPageId(ao, 42L, true));
		PageLevelBean inactive = PageLevelStore.getPageLevelByPageId(ao, 42L, false);
		assertFalse(inactive.isStatus());
		assertEquals(3L, inactive.getLevelId());
		assertEquals(0, PageLevelStore.findPageLevelByLevelIdPerSpace(ao, "DS", 3L).length);

		PageLevelStore.setPageLevelStatus(ao, 42L, true);
		assertTrue(PageLevelStore.getPageLevelByPageId(ao, 42L, true).isStatus());
		assertEquals(42L, PageLevelStore.findPageLevelByLevelIdPerSpace(ao, "DS", 3L)[0].getPageId());
	}
}
