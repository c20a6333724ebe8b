package com.alroro.atlassian.confluence.classification.model;

import net.java.ao.Preload;
import net.java.ao.RawEntity;
import net.java.ao.schema.AutoIncrement;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.PrimaryKey;

/**
 * Classification settings of one space, or the global settings under the reserved space key.
 */
@Preload
public interface CLevelsConfig extends RawEntity<Integer> {
	
	@AutoIncrement
	@NotNull
	@PrimaryKey("ID")
	Integer getId();
	
	/**
	 * The reserved key marks the global settings row instead of a real space.
	 */
	String getSpaceKey();
	
	void setSpaceKey(String spaceKey);
	
	/**
	 * Boxed, so a configuration without a default level stores null.
	 */
	Integer getDefaultLevel();
	
	void setDefaultLevel(Integer defaultLevel);
	
	/**
	 * These flags and the enable, force and restriction flags below are the settings that
	 * CLevelOverview reports across spaces.
	 */
	boolean getAutoClassification();
	
	void setAutoClassification(boolean autoClassification);
	
	boolean getSpaceAdmin();
	
	void setSpaceAdmin(boolean spaceAdmin);
	
	boolean getForceClassification();
	
	void setForceClassification(boolean forceClassification);
	
	boolean getEnableClassification();
	
	void setEnableClassification(boolean enableClassification);
	
	boolean getAutoRestrictions();
	
	void setAutoRestrictions(boolean autoRestrictions);
	
}
