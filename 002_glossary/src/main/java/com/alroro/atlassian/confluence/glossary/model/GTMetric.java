/*
 * ActiveObjects entity in table GTMetric keyed by an auto-increment ID, tying a term id to a page
 * id, space key and page version, with view and highlight counters, a last-viewed date and a
 * viewers text. Lookups by term are backed by the index on TermId.
 */
package com.alroro.atlassian.confluence.glossary.model;

import java.util.Date;

import net.java.ao.Preload;
import net.java.ao.RawEntity;
import net.java.ao.schema.AutoIncrement;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.PrimaryKey;
import net.java.ao.schema.StringLength;
import net.java.ao.schema.Table;

@Table("GTMetric")
@Preload
public interface GTMetric extends RawEntity<Integer> {
	
	@AutoIncrement
	@NotNull
	@PrimaryKey("ID")
    Integer getId();
	
	@Indexed
	@NotNull
	long getTermId();

	void setTermId(long termId);
	
	@NotNull
	long getPageId();
	
	void setPageId(long pageId);

	@NotNull
	String getSpaceKey();

	void setSpaceKey(String spaceKey);
	
	/**
	 * The counters are Integer rather than int, so a row whose counter was never set returns null
	 * instead of 0.
	 */
	Integer getNbView();

	void setNbView(Integer nbView);
	
	Integer getNbHighlight();

	void setNbHighlight(Integer nbHighlight);
	
	Date getLastViewedDate();

	void setLastViewedDate(Date lastViewedDate);
	
	@NotNull
	void setPageVersion(Integer pVersion);
	
	Integer getPageVersion();
	
	// this column has no length limit
	@StringLength(StringLength.UNLIMITED)
	void setViewers(String viewers);

	String getViewers();

}
