/*
 * Reads and writes GTSLog entries, the status-change history of glossary terms. Reading finds
 * every entry for a term and resolves both status ids through StatusStore.getStatus into
 * StatusLogBean objects. Writing creates one entry from a StatusLogBean's raw id fields inside a
 * transaction.
 */
package com.alroro.atlassian.confluence.glossary.rest.workflow;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.sal.api.transaction.TransactionCallback;
import com.alroro.atlassian.confluence.glossary.model.GTSLog;

import java.util.ArrayList;
import java.util.List;

import net.java.ao.DBParam;
import net.java.ao.Query;

public class StatusLogStore {

	public static List<StatusLogBean> getStatusLogByTermId(ActiveObjects ao,
			Long termId) {

		List<StatusLogBean> result = new ArrayList<StatusLogBean>();

		// Filters on TERM_ID only, with no ORDER BY, so the order of entries is whatever the
		// database returns.
		GTSLog[] statusLogs = ao.find(GTSLog.class, Query.select().where(
				"TERM_ID = ? ", termId));

		for (GTSLog gtsLog : statusLogs) {

			StatusBean fromStatus = StatusStore.getStatus(ao,
					gtsLog.getFromStatusId());
			StatusBean toStatus = StatusStore.getStatus(ao,
					gtsLog.getToStatusId());

			// An entry is left out when either status lookup gives null, so history pointing at a
			// removed status is not returned.
			if (fromStatus != null && toStatus != null) {
				result.add(new StatusLogBean(gtsLog.getId().intValue(), gtsLog
						.getTermId(), gtsLog.getSpaceKey(), fromStatus,
						toStatus, gtsLog.getComment(), gtsLog
								.getCreatorName(), gtsLog.getCreationDate()));
			}
		}

		return result;
	}

	public static GTSLog createNewStatusLogFromBean(final ActiveObjects ao,
			final StatusLogBean bean) {
		return ao
				.executeInTransaction(new TransactionCallback<GTSLog>() {
					@Override
					public GTSLog doInTransaction() {
						// Space key and term id are passed as creation parameters; the other
						// fields are set afterwards and persisted by the single save.
						GTSLog statusLog = ao.create(GTSLog.class,
								new DBParam("SPACE_KEY", bean.getSpaceKey()),
								new DBParam("TERM_ID", bean.getTermId()));

						statusLog.setFromStatusId(bean.getFromStatusId());
						statusLog.setToStatusId(bean.getToStatusId());
						statusLog.setComment(bean.getComment());
						statusLog.setCreatorName(bean.getCreatorName());
						statusLog.setCreationDate(bean.getCreationDate());
						statusLog.save();

						return statusLog;
					}
				});
	}

}
