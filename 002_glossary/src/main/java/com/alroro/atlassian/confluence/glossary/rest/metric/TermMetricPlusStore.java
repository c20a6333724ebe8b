/*
 * Keeps one usage row per user (dashboard views, filter uses, terms viewed and last viewed date)
 * in Active Objects, keyed by USER_NAME. updateTermMetricPlus is the entry point: it finds the
 * user's row and raises its counters, or inserts a new row through createTermMetricPlus when none
 * exists. getAllUserMetrics reads the rows back one page at a time, most recently active users
 * first.
 */
package com.alroro.atlassian.confluence.glossary.rest.metric;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.sal.api.transaction.TransactionCallback;
import com.alroro.atlassian.confluence.glossary.dao.TermMetricPlusBean;
import com.alroro.atlassian.confluence.glossary.model.GTMetricPlus;

import net.java.ao.DBParam;
import net.java.ao.Query;

public class TermMetricPlusStore
{
	/**
	 * USER_NAME is set when the row is created, and the bean's counts and date are copied as they
	 * are, so a first visit stores whatever values the bean carries rather than a fixed 1.
	 */
	private static GTMetricPlus createTermMetricPlus(final ActiveObjects ao, final TermMetricPlusBean termMetricPlusBean)
	{
		return ao.executeInTransaction(new TransactionCallback<GTMetricPlus>()
		{
			@Override
			public GTMetricPlus doInTransaction()
			{
				final GTMetricPlus termMetricPlus = ao.create(GTMetricPlus.class, new DBParam("USER_NAME", termMetricPlusBean.getUsername()));
				termMetricPlus.setNbViewDash(termMetricPlusBean.getNbViewDash());
				termMetricPlus.setNbUseFilter(termMetricPlusBean.getNbUseFilter());
				termMetricPlus.setTTermViewed(termMetricPlusBean.getTotalTermViewed());
				termMetricPlus.setLastViewedDate(termMetricPlusBean.getLastViewedDate());
				termMetricPlus.save();
				return termMetricPlus;
			}
		});
	}

	public static void updateTermMetricPlus(final ActiveObjects ao, final TermMetricPlusBean termMetricPlusBean)
	{
		ao.executeInTransaction(new TransactionCallback<Void>()
		{
			@Override
			public Void doInTransaction()
			{
				// Only the first matching row is updated; if several rows share a user name, the
				// others stay unchanged.
				GTMetricPlus[] termMetricPlus = ao.find(GTMetricPlus.class, "USER_NAME = ? ", termMetricPlusBean.getUsername());
				if (termMetricPlus.length > 0)
				{
					// Here the bean's counts act as flags: any positive value adds exactly one. A
					// bean with NbViewDash 5 still raises a stored 3 only to 4, and zero or a
					// negative value leaves the count unchanged.
					if (termMetricPlusBean.getNbViewDash() > 0)
					{
						termMetricPlus[0].setNbViewDash(termMetricPlus[0].getNbViewDash() + 1);
					}
					if (termMetricPlusBean.getTotalTermViewed() > 0)
					{
						termMetricPlus[0].setTTermViewed(termMetricPlus[0].getTTermViewed() + 1);
					}
					if (termMetricPlusBean.getNbUseFilter() > 0)
					{
						termMetricPlus[0].setNbUseFilter(termMetricPlus[0].getNbUseFilter() + 1);
					}
					termMetricPlus[0].setLastViewedDate(termMetricPlusBean.getLastViewedDate());
					termMetricPlus[0].save();
				}
				else
				{
					createTermMetricPlus(ao, termMetricPlusBean);
				}
				return null;
			}
		});
	}

	public static GTMetricPlus[] getAllUserMetrics(final ActiveObjects ao, int startIndex)
	{
		// Returns at most 120 rows; startIndex is a row offset, so the next page starts at
		// startIndex + 120.
		return ao.find(GTMetricPlus.class, Query.select().order("LAST_VIEWED_DATE DESC").offset(startIndex).limit(120));
	}

}
