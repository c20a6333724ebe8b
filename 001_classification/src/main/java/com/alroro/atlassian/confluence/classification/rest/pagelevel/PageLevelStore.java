package com.alroro.atlassian.confluence.classification.rest.pagelevel;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.sal.api.transaction.TransactionCallback;
import com.alroro.atlassian.confluence.classification.model.CPageLevel;

import net.java.ao.DBParam;

/**
 * Persistence helpers for the level of each page (CPageLevel rows). A page keeps its row when it
 * is trashed or removed; only the row's status turns false.
 */
public class PageLevelStore {

	/**
	 * Returns the page's level, or null when the page has none. With activeOnly false the row is
	 * found whether active or not; with true an inactive row counts as a miss. Only the first
	 * match is used.
	 */
	public static PageLevelBean getPageLevelByPageId(final ActiveObjects ao, long pageId, boolean activeOnly) {
		CPageLevel[] pageLevels;
		if (activeOnly) {
			// The database filters out inactive rows, so a page with only inactive rows returns
			// null here.
			pageLevels = ao.find(CPageLevel.class, "PAGE_ID = ? AND STATUS = ?", pageId, true);
		} else {
			pageLevels = ao.find(CPageLevel.class, "PAGE_ID = ?", pageId);
		}

		// Several rows may match because creation does not check for an existing one; the database
		// order decides which comes first.
		if (pageLevels.length > 0) {
			CPageLevel pageLevel = pageLevels[0];
			return new PageLevelBean(pageLevel.getId(), pageLevel.getPageId(), pageLevel.getSpaceKey(),
					pageLevel.getLevelId(), pageLevel.getUserName(), pageLevel.getModificationDate(),
					pageLevel.getPageVersion(), pageLevel.getStatus());
		}

		return null;
	}

	/**
	 * Stores a new row from the bean, whose level id may be null, and sets the bean's id to the
	 * generated one. It does not check for an existing row of the same page.
	 */
	public static CPageLevel createNewLevelFromBean(final ActiveObjects ao, final PageLevelBean bean) {
		// The create and the setters share one transaction, so a failure leaves no half-filled
		// row.
		return ao.executeInTransaction(new TransactionCallback<CPageLevel>() {
			@Override
			public CPageLevel doInTransaction() {
				// PAGE_ID is @NotNull, so it must be given at create; the other columns are set
				// afterwards and written by save().
				CPageLevel pageLevel = ao.create(CPageLevel.class,
						new DBParam("PAGE_ID", bean.getPageId()),
						new DBParam("SPACE_KEY", bean.getSpaceKey()));

				pageLevel.setLevelId(bean.getLevelId());
				pageLevel.setUserName(bean.getUserName());
				pageLevel.setModificationDate(bean.getModificationDate());
				pageLevel.setPageVersion(bean.getPageVersion());
				pageLevel.setStatus(bean.isStatus());
				pageLevel.save();
				// The caller sees the generated id on its own bean after this returns.
				bean.setId(pageLevel.getId());

				return pageLevel;
			}
		});
	}

	/**
	 * Sets the status of every row of the page: false when it is trashed or removed, true when it
	 * is restored. Does nothing when the page has no row.
	 */
	public static void setPageLevelStatus(final ActiveObjects ao, final long pageId, final boolean status) {
		ao.executeInTransaction(new TransactionCallback<Void>() {
			@Override
			public Void doInTransaction() {
				// No status filter, so restoring also reaches rows that are inactive.
				CPageLevel[] pageLevels = ao.find(CPageLevel.class, "PAGE_ID = ?", pageId);
				for (CPageLevel pageLevel : pageLevels) {
					pageLevel.setStatus(status);
					pageLevel.save();
				}
				return null;
			}
		});
	}

	/**
	 * Returns the active rows of the space that carry the level, so pages in the trash or removed
	 * are left out. Returns an empty array, not null, on a miss.
	 */
	public static CPageLevel[] findPageLevelByLevelIdPerSpace(final ActiveObjects ao, String spaceKey, long levelId) {
		// levelId is a primitive long here, so rows stored without a level never match.
		return ao.find(CPageLevel.class, "SPACE_KEY = ? AND LEVEL_ID = ? AND STATUS = ?", spaceKey, levelId, true);
	}

}
