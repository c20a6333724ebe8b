/*
 * Carries the level of one page between the stores and their callers. PageLevelStore reads a
 * CPageLevel row into it, and createNewLevelFromBean writes it back as a new row and then sets its
 * id. PageLevelHistoryStore builds a history row from the same bean, which uses every field but
 * the id and status.
 */
package com.alroro.atlassian.confluence.classification.rest.pagelevel;

import java.io.Serializable;
import java.util.Date;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * JAXB-bound transfer object for the classification level of one page.
 */
@XmlRootElement
public class PageLevelBean implements Serializable {

	/**
	 * Row id. createNewLevelFromBean ignores it when inserting and then overwrites it with the
	 * generated id, so a new bean may carry any value here.
	 */
	@XmlElement(name = "id")
	private long id;

	@XmlElement(name = "pageId")
	private long pageId;

	@XmlElement(name = "spaceKey")
	private String spaceKey;

	/**
	 * Boxed: null when the page has no level.
	 */
	@XmlElement(name = "levelId")
	private Long levelId;

	@XmlElement(name = "userName")
	private String userName;

	@XmlElement(name = "modificationDate")
	private Date modificationDate;

	@XmlElement(name = "pageVersion")
	private int pageVersion;

	/**
	 * False while the page is trashed or removed.
	 */
	@XmlElement(name = "status")
	private boolean status;

	public PageLevelBean() {
	}

	/**
	 * All eight values are copied as given. A null levelId is stored as a page without a level.
	 */
	public PageLevelBean(long id, long pageId, String spaceKey, Long levelId, String userName,
			Date modificationDate, int pageVersion, boolean status) {
		super();
		this.id = id;
		this.pageId = pageId;
		this.spaceKey = spaceKey;
		this.levelId = levelId;
		this.userName = userName;
		this.modificationDate = modificationDate;
		this.pageVersion = pageVersion;
		this.status = status;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getPageId() {
		return pageId;
	}

	public String getSpaceKey() {
		return spaceKey;
	}

	public Long getLevelId() {
		return levelId;
	}

	/**
	 * A caller may change the level before the bean is stored. The stores pass null through
	 * unchanged.
	 */
	public void setLevelId(Long levelId) {
		this.levelId = levelId;
	}

	public String getUserName() {
		return userName;
	}

	public Date getModificationDate() {
		return modificationDate;
	}

	public int getPageVersion() {
		return pageVersion;
	}

	public boolean isStatus() {
		return status;
	}

}
