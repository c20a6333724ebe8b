package com.alroro.atlassian.confluence.classification.rest.pagelevel.history;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.sal.api.transaction.TransactionCallback;
import com.alroro.atlassian.confluence.classification.model.CPageLevelHistory;
import com.alroro.atlassian.confluence.classification.rest.pagelevel.PageLevelBean;

import net.java.ao.DBParam;

/**
 * Writes the history of the levels given to pages (CPageLevelHistory rows). Rows are only added.
 */
public class PageLevelHistoryStore {

	/**
	 * Adds one history row from the bean, whose level id may be null.
	 */
	public static CPageLevelHistory createNewLevelHistoryFromBean(final ActiveObjects ao, final PageLevelBean bean) {
		return ao.executeInTransaction(new TransactionCallback<CPageLevelHistory>() {
			@Override
			public CPageLevelHistory doInTransaction() {
				// PAGE_ID is @NotNull, so it goes into create; the remaining columns are set and
				// then saved.
				CPageLevelHistory history = ao.create(CPageLevelHistory.class,
						new DBParam("PAGE_ID", bean.getPageId()),
						new DBParam("SPACE_KEY", bean.getSpaceKey()));

				// The bean's id and status are not copied. The history row gets its own id and has
				// no status.
				history.setLevelId(bean.getLevelId());
				history.setUserName(bean.getUserName());
				history.setModificationDate(bean.getModificationDate());
				history.setPageVersion(bean.getPageVersion());
				history.save();

				return history;
			}
		});
	}

}
