package com.alroro.atlassian.confluence.classification.model;

import net.java.ao.Preload;
import net.java.ao.RawEntity;
import net.java.ao.schema.AutoIncrement;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.PrimaryKey;
import net.java.ao.schema.StringLength;

/**
 * Links a space to a global level, with the groups and users (comma-separated) that pages of that
 * level are restricted to.
 */
@Preload
public interface CSpaceLevels extends RawEntity<Integer> {
	
	/**
	 * Integer key. The global level is referred to by the id in globalLevelId, not by a relation.
	 */
	@AutoIncrement
	@NotNull
	@PrimaryKey("ID")
	Integer getId();
	
	String getSpaceKey();
	
	void setSpaceKey(String spaceKey);
	
	/**
	 * The id of the global CLevel, read as Integer like CLevel's id.
	 */
	Integer getGlobalLevelId();
	
	void setGlobalLevelId(Integer globalLevelId);
	
	boolean getStatus();
	
	void setStatus(boolean status);
	
	/**
	 * Comma-separated lists, which may outgrow a short string column.
	 */
	@StringLength(StringLength.UNLIMITED)
	String getRestrictGroups();
	
	void setRestrictGroups(String restrictGroups);
	
	/**
	 * Same unlimited length as the groups, since the user list is comma-separated too.
	 */
	@StringLength(StringLength.UNLIMITED)
	String getRestrictUsers();
	
	void setRestrictUsers(String restrictUsers);
	
}
