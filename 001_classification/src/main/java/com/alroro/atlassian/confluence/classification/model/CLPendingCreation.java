package com.alroro.atlassian.confluence.classification.model;

import java.util.Date;

import net.java.ao.Preload;
import net.java.ao.RawEntity;
import net.java.ao.schema.AutoIncrement;
import net.java.ao.schema.PrimaryKey;

/**
 * The level chosen for a page that is about to be created, keyed by space key and page title.
 * Created with no values, so no column refuses a null.
 */
@Preload
public interface CLPendingCreation extends RawEntity<Long> {
	
	@AutoIncrement
	@PrimaryKey("ID")
	Long getId();
	
	/**
	 * Space key and page title identify the page here, because no page id is kept.
	 */
	String getSpaceKey();
	
	void setSpaceKey(String spaceKey);
	
	String getPageTitle();
	
	void setPageTitle(String pageTitle);
	
	/**
	 * A primitive long, so unlike the page-level rows this cannot hold a missing level.
	 */
	long getSelectedLevelId();
	
	void setSelectedLevelId(long selectedLevelId);
	
	Date getCreatedDate();
	
	void setCreatedDate(Date createdDate);
	
	boolean getStatus();
	
	void setStatus(boolean status);
	
}
