/*
 * Records how often glossary terms are viewed and highlighted on each page version, along with who
 * viewed them, and combines those rows per term for reporting. updateTermMetric finds the row for
 * the term, page and page version and raises its counts, or inserts a new row through
 * createTermMetric. getAllGTermsMetrics reads a page of rows, newest first, looks up each term's
 * page through the PageManager and merges rows for the same term into one TermMetricBean.
 */
package com.alroro.atlassian.confluence.glossary.rest.metric;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.core.util.StringUtils;
import com.atlassian.sal.api.transaction.TransactionCallback;
import com.alroro.atlassian.confluence.glossary.dao.TermMetricBean;
import com.alroro.atlassian.confluence.glossary.model.GTMetric;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;

import net.java.ao.DBParam;
import net.java.ao.Query;

public class TermMetricStore
{
	private static GTMetric createTermMetric(final ActiveObjects ao, final TermMetricBean termMetricBean)
	{
		return ao.executeInTransaction(new TransactionCallback<GTMetric>()
		{
			@Override
			public GTMetric doInTransaction()
			{
				// Term, space, page and page version are set when the row is created; the bean's
				// viewers string becomes the first comma-separated viewer list.
				final GTMetric termMetric = ao.create(GTMetric.class, new DBParam("TERM_ID", termMetricBean.getTermId()), new DBParam("SPACE_KEY", termMetricBean.getSpaceKey()),
						new DBParam("PAGE_ID", termMetricBean.getPageId()), new DBParam("PAGE_VERSION", termMetricBean.getPageVersion()));
				termMetric.setNbView(termMetricBean.getNbView());
				termMetric.setNbHighlight(termMetricBean.getNbHighlight());
				termMetric.setLastViewedDate(termMetricBean.getLastViewedDate());
				termMetric.setViewers(termMetricBean.getViewers());
				termMetric.save();
				return termMetric;
			}
		});
	}

	public static void updateTermMetric(final ActiveObjects ao, final TermMetricBean termMetricBean)
	{
		ao.executeInTransaction(new TransactionCallback<Void>()
		{
			@Override
			public Void doInTransaction()
			{
				// A row is identified by term, page and page version, so a new page version starts
				// a new row for the same term.
				GTMetric[] termMetric = ao.find(GTMetric.class, "TERM_ID = ? AND PAGE_ID = ? AND PAGE_VERSION = ? ", termMetricBean.getTermId(), termMetricBean.getPageId(), termMetricBean.getPageVersion());
				if (termMetric.length > 0)
				{
					// A positive count on the bean means add one, not add that amount.
					if (termMetricBean.getNbView() > 0)
					{
						termMetric[0].setNbView(termMetric[0].getNbView() + 1);
					}
					// Viewers are merged through a set, so a user who views again is not listed
					// twice: a stored "ann,bob" plus the viewer "bob" still holds two names.
					HashSet<String> hashSetViewers = new HashSet<String>();
					if (termMetric[0].getViewers() != null)
					{
						hashSetViewers.addAll(Arrays.asList(StringUtils.splitCommaSeparatedString(termMetric[0].getViewers())));
					}
					hashSetViewers.add(termMetricBean.getViewers());
					termMetric[0].setViewers(StringUtils.createCommaSeperatedString(hashSetViewers));
					termMetric[0].setLastViewedDate(termMetricBean.getLastViewedDate());
					if (termMetricBean.getNbHighlight() > 0)
					{
						termMetric[0].setNbHighlight(termMetric[0].getNbHighlight() + 1);
					}
					termMetric[0].save();
				}
				else
				{
					createTermMetric(ao, termMetricBean);
				}
				return null;
			}
		});
	}

	public static LinkedHashMap<Long, TermMetricBean> getAllGTermsMetrics(final ActiveObjects ao, int startIndex, PageManager pageManager)
	{
		// The 120-row limit counts metric rows, not terms, so after merging fewer than 120 entries
		// may come back.
		GTMetric[] results = ao.find(GTMetric.class, Query.select().order("LAST_VIEWED_DATE DESC").offset(startIndex).limit(120));
		// Keyed by term id. Insertion order follows the first kept row of each term, and because
		// of the descending sort that is the term's most recent row on this page.
		LinkedHashMap<Long, TermMetricBean> termsMetricsEntities = new LinkedHashMap<Long, TermMetricBean>();
		for (GTMetric metricRow : results)
		{

			if (termsMetricsEntities.containsKey(metricRow.getTermId()))
			{
				TermMetricBean termMetricBean = termsMetricsEntities.get(metricRow.getTermId());
				// Keeps the latest date among the term's merged rows.
				if (metricRow.getLastViewedDate().after(termMetricBean.getLastViewedDate()))
				{
					termMetricBean.setLastViewedDate(metricRow.getLastViewedDate());
				}
				// Counts add up across pages and versions: rows with 3 and 2 views give 5.
				termMetricBean.setNbView(termMetricBean.getNbView() + metricRow.getNbView());
				termMetricBean.setNbHighlight(termMetricBean.getNbHighlight() + metricRow.getNbHighlight());
				HashSet<String> hashSetViewers = new HashSet<String>();
				if (termMetricBean.getViewersList() != null)
				{
					hashSetViewers.addAll(termMetricBean.getViewersList());
				}
				if (metricRow.getViewers() != null)
				{
					hashSetViewers.addAll(Arrays.asList(StringUtils.splitCommaSeparatedString(metricRow.getViewers())));
				}
				termMetricBean.setViewersList(hashSetViewers);
			}
			else
			{
				// A row whose page is not found is skipped. A later row of the same term whose
				// page is found then creates the entry.
				Page page = pageManager.getPage(metricRow.getPageId());
				if (page == null)
				{
					continue;
				}
				HashSet<String> viewersList = new HashSet<String>();
				viewersList.addAll(Arrays.asList(StringUtils.splitCommaSeparatedString(metricRow.getViewers())));
				// Title, URL, page id and space come from the first kept row, so the entry points
				// to the page of the term's most recent view.
				termsMetricsEntities.put(metricRow.getTermId(),
						new TermMetricBean(page.getDisplayTitle(), page.getUrlPath(), metricRow.getPageId(), metricRow.getSpaceKey(), metricRow.getNbView(), metricRow
								.getNbHighlight(), metricRow.getLastViewedDate(), viewersList));
			}
		}
		return termsMetricsEntities;
	}
}
