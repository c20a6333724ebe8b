/*
 * Carries one classification configuration record, keyed by space key, between the Active Objects
 * store and JAXB, under the XML element names given in its annotations. CLevelAppConfigStore fills
 * this bean from a stored CLevelsConfig row through the seven-argument constructor when reading.
 * When creating a row, it copies the values back out through the getters. The same bean also holds
 * the global row, whose space key is the store's reserved global key rather than a real space.
 */
package com.alroro.atlassian.confluence.classification.dao;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The public no-argument constructor below is what JAXB needs to build an instance when
 * unmarshalling this root element.
 */
@XmlRootElement
public class CLevelAppConfigBean implements Serializable {

	@XmlElement(name = "spaceKey")
	private String spaceKey;

	/**
	 * Boxed, so it can be null; the store copies it straight into the row's default level without
	 * checking it.
	 */
	@XmlElement(name = "defaultLevel")
	private Integer defaultLevel;

	/**
	 * The five flags are primitives, so they read as false, never null, when a bean is built with
	 * the empty constructor or a flag is absent from the input.
	 */
	@XmlElement(name = "autoClassification")
	private boolean autoClassification;

	@XmlElement(name = "spaceAdmin")
	private boolean spaceAdmin;

	@XmlElement(name = "forceClassification")
	private boolean forceClassification;

	@XmlElement(name = "enableClassification")
	private boolean enableClassification;
	
	@XmlElement(name = "autoRestrictions")
	private boolean autoRestrictions;
	
	
	public CLevelAppConfigBean() {
	}
	
	
	/**
	 * The arguments run spaceKey, default level, then the five flags in field order. The store's
	 * calls rely on this positional order, and two swapped boolean arguments would still compile.
	 */
	public CLevelAppConfigBean(String spaceKey, Integer defaultLevel, boolean autoClassification, boolean spaceAdmin,
			boolean forceClassification, boolean enableClassification, boolean autoRestrictions) {
		super();
		this.spaceKey = spaceKey;
		this.defaultLevel = defaultLevel;
		this.autoClassification = autoClassification;
		this.spaceAdmin = spaceAdmin;
		this.forceClassification = forceClassification;
		this.enableClassification = enableClassification;
		this.autoRestrictions = autoRestrictions;
	}

	
	public String getSpaceKey() {
		return spaceKey;
	}

	public void setSpaceKey(String spaceKey) {
		this.spaceKey = spaceKey;
	}

	
	public Integer getDefaultLevel() {
		return defaultLevel;
	}

	public void setDefaultLevel(Integer defaultLevel) {
		this.defaultLevel = defaultLevel;
	}

	public boolean isAutoClassification() {
		return autoClassification;
	}

	public void setAutoClassification(boolean autoClassification) {
		this.autoClassification = autoClassification;
	}

	public boolean isSpaceAdmin() {
		return spaceAdmin;
	}

	public void setSpaceAdmin(boolean spaceAdmin) {
		this.spaceAdmin = spaceAdmin;
	}

	public boolean isForceClassification() {
		return forceClassification;
	}

	public void setForceClassification(boolean forceClassification) {
		this.forceClassification = forceClassification;
	}

	public boolean isEnableClassification() {
		return enableClassification;
	}

	public void setEnableClassification(boolean enableClassification) {
		this.enableClassification = enableClassification;
	}
	
	public boolean isAutoRestrictions() {
		return autoRestrictions;
	}
	
	public void setAutoRestrictions(boolean autoRestrictions) {
		this.autoRestrictions = autoRestrictions;
	}


	/**
	 * Lists all seven fields, which makes it useful for logging a whole record.
	 */
	@Override
	public String toString() {
		return "CLevelAppConfigBean [spaceKey=" + spaceKey + ", defaultLevel=" + defaultLevel + ", autoClassification="
				+ autoClassification + ", spaceAdmin=" + spaceAdmin + ", forceClassification=" + forceClassification
				+ ", enableClassification=" + enableClassification + ", autoRestrictions=" + autoRestrictions + "]";
	}

}
