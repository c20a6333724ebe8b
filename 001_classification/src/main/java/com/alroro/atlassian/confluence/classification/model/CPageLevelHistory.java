package com.alroro.atlassian.confluence.classification.model;

import java.util.Date;

import net.java.ao.Preload;
import net.java.ao.RawEntity;
import net.java.ao.schema.AutoIncrement;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.PrimaryKey;

/**
 * One row per level given to a page: who set which level, when, at which page version.
 */
@Preload
public interface CPageLevelHistory extends RawEntity<Long> {
	
	@AutoIncrement
	@NotNull
	@PrimaryKey("ID")
	long getId();
	
	/**
	 * Several rows per page are expected, one for each level given.
	 */
	@NotNull
	long getPageId();
	
	void setPageId(long pageId);
	
	String getSpaceKey();
	
	void setSpaceKey(String spaceKey);
	
	/**
	 * Boxed: a page may be stored without a level.
	 */
	Long getLevelId();
	
	void setLevelId(Long levelId);
	
	String getUserName();
	
	void setUserName(String userName);
	
	Date getModificationDate();
	
	void setModificationDate(Date modificationDate);
	
	/**
	 * Unlike CPageLevel there is no status column, so history rows stay as written when the page
	 * is trashed.
	 */
	int getPageVersion();
	
	void setPageVersion(int pageVersion);
	
}
