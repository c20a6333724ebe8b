/*
 * Carries one classification level for a space, marshalled by JAXB under the element names in its
 * annotations. It holds display fields, lists of restrict groups and RestrictedUserBean users, a
 * globalLevelId, the space key and a status flag. A short constructor sets only the restriction,
 * link, key and status fields, and a full one sets everything. Callers fill and read it through
 * plain getters and setters that do no checking.
 */
package com.alroro.atlassian.confluence.classification.dao;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class CSpaceLevelsBean implements Serializable {

	@XmlElement(name = "id")
	private Integer id;

	@XmlElement(name = "name")
	private String name;

	@XmlElement(name = "description")
	private String description;
	
	@XmlElement(name = "colorText")
	private String colorText;
	
	@XmlElement(name = "colorBg")
	private String colorBg;

	/**
	 * The constructors and setter keep the caller's list reference, so later changes to that list
	 * show through the bean.
	 */
	@XmlElement(name = "restrictGroups")
	private List<String> restrictGroups;

	@XmlElement(name = "restrictUsers")
	private List<RestrictedUserBean> restrictUsers;
	
	@XmlElement(name = "globalLevelId")
	private Integer globalLevelId;
	

	@XmlElement(name = "spaceKey")
	private String spaceKey;
	
	/**
	 * A primitive, so it is false rather than null when the short or empty constructor is used
	 * without it, or when it is absent from input.
	 */
	@XmlElement(name = "status")
	private boolean status;

	public CSpaceLevelsBean() {
	}

	/**
	 * Leaves id, name, description, colorText and colorBg null; only the restriction lists,
	 * globalLevelId, spaceKey and status are set.
	 */
	public CSpaceLevelsBean(List<String> restrictGroups, List<RestrictedUserBean> restrictUsers, Integer globalLevelId, String spaceKey, boolean status) {
		super();
		
		this.restrictGroups = restrictGroups;
		this.restrictUsers = restrictUsers;
		this.globalLevelId = globalLevelId;
		this.spaceKey = spaceKey;
		this.status = status;
	}

	
	/**
	 * Full form, with the arguments in the same order as the fields are declared.
	 */
	public CSpaceLevelsBean(Integer id, String name, String description, String colorText, String colorBg,
			List<String> restrictGroups, List<RestrictedUserBean> restrictUsers, Integer globalLevelId,
			String spaceKey, boolean status) {
		super();
		this.id = id;
		this.name = name;
		this.description = description;
		this.colorText = colorText;
		this.colorBg = colorBg;
		this.restrictGroups = restrictGroups;
		this.restrictUsers = restrictUsers;
		this.globalLevelId = globalLevelId;
		this.spaceKey = spaceKey;
		this.status = status;
	}

	public boolean isStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public Integer getId() {
		return id;
	}


	public void setId(Integer id) {
		this.id = id;
	}


	public String getName() {
		return name;
	}


	public void setName(String name) {
		this.name = name;
	}


	public String getDescription() {
		return description;
	}


	public void setDescription(String description) {
		this.description = description;
	}


	public String getColorText() {
		return colorText;
	}


	public void setColorText(String colorText) {
		this.colorText = colorText;
	}


	public String getColorBg() {
		return colorBg;
	}


	public void setColorBg(String colorBg) {
		this.colorBg = colorBg;
	}


	public List<String> getRestrictGroups() {
		return restrictGroups;
	}


	public void setRestrictGroups(List<String> restrictGroups) {
		this.restrictGroups = restrictGroups;
	}


	public List<RestrictedUserBean> getRestrictUsers() {
		return restrictUsers;
	}


	public void setRestrictUsers(List<RestrictedUserBean> restrictUsers) {
		this.restrictUsers = restrictUsers;
	}


	public Integer getGlobalLevelId() {
		return globalLevelId;
	}


	public void setGlobalLevelId(Integer globalLevelId) {
		this.globalLevelId = globalLevelId;
	}
	
	
	public String getSpaceKey() {
		return spaceKey;
	}
	

	public void setSpaceKey(String spaceKey) {
		this.spaceKey = spaceKey;
	}


	/**
	 * Prints every field except status.
	 */
	@Override
	public String toString() {
		return "CSpaceLevelsBean [id=" + id + ", name=" + name + ", description=" + description + ", colorText="
				+ colorText + ", colorBg=" + colorBg + ", restrictGroups=" + restrictGroups + ", restrictUsers="
				+ restrictUsers + ", globalLevelId=" + globalLevelId + ", spaceKey=" + spaceKey + "]";
	}

	

}
