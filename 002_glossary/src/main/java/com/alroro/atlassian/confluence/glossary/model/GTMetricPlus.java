/*
 * ActiveObjects entity in table GTMetricPlus keeping, per user name, the counters NbViewDash,
 * NbUseFilter and TTermViewed plus a last-viewed date, under an auto-increment ID. The user name
 * is required and indexed for lookups, and the counters are nullable Integer.
 */
package com.alroro.atlassian.confluence.glossary.model;

import java.util.Date;

import net.java.ao.Preload;
import net.java.ao.RawEntity;
import net.java.ao.schema.AutoIncrement;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.PrimaryKey;
import net.java.ao.schema.Table;

@Table("GTMetricPlus")
@Preload
public interface GTMetricPlus extends RawEntity<Integer> {
	
	@AutoIncrement
	@NotNull
	@PrimaryKey("ID")
    Integer getId();
	
	@Indexed
	@NotNull
	String getUserName();

	 void setUserName(String userName);
	
	Integer getNbViewDash();

    void setNbViewDash(Integer nbViewDash);
	
	Integer getNbUseFilter();

    void setNbUseFilter(Integer nbUseFilter);
	
	Integer getTTermViewed();

    void setTTermViewed(Integer nbTimesViewed);
	
	Date getLastViewedDate();

    void setLastViewedDate(Date lastViewedDate);

}
