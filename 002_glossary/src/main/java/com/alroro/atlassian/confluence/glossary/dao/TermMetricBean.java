package com.alroro.atlassian.confluence.glossary.dao;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Usage metrics for one term page. The two constructors fill different subsets of fields, and the
 * fields each one leaves unset stay null.
 */
@XmlRootElement
public class TermMetricBean implements Serializable {
	@XmlElement(name = "termId")
	private Long termId;
	@XmlElement(name = "termName")
	private String termName;
	@XmlElement(name = "pageUrlPath")
	private String pageUrlPath;
	@XmlElement(name = "pageId")
	private Long pageId;
	@XmlElement(name = "spaceKey")
	private String spaceKey;
	/**
	 * The counts are boxed Integers, so a missing value is null rather than 0.
	 */
	@XmlElement(name = "nbView")
	private Integer nbView;
	@XmlElement(name = "nbHighlight")
	private Integer nbHighlight;
	@XmlElement(name = "lastViewedDate")
	private Date lastViewedDate;
	@XmlElement(name = "pageVersion")
	private Integer pageVersion;
	/**
	 * viewers is a single string, while viewersList is a set. Each constructor sets only one of
	 * the two.
	 */
	@XmlElement(name = "viewers")
	private String viewers;
	@XmlElement(name = "viewersList")
	private Set<String> viewersList;
	
	/**
	 * Term Metric Bean constructor
	 *
	 * @param termId            Term id
	 * @param pageId            Term term page id
	 * @param spaceKey          Term term page space key
	 * @param nbView            Term number of view
	 * @param nbHighlight       Term number of highlight
	 * @param lastViewedDate    Term last viewed date
	 * @param pageVersion       Term term page version number 
	 * @param viewers           Term viewers
	 */
	public TermMetricBean(Long termId, Long pageId, String spaceKey, Integer nbView, Integer nbHighlight,
			Date lastViewedDate, Integer pageVersion, String viewers) {
		// This form identifies the term by id and records pageVersion. termName, pageUrlPath and
		// viewersList stay null.
		this.termId = termId;
		this.pageId = pageId;
		this.spaceKey = spaceKey;
		this.nbView = nbView;
		this.nbHighlight = nbHighlight;
		this.lastViewedDate = lastViewedDate;
		this.pageVersion = pageVersion;
		this.viewers = viewers;
	}

	/**
	 * Term Metric Bean constructor
	 * 
	 * @param termName          Term name
	 * @param pageUrlPath       Term term page urlPath
	 * @param pageId            Term term page id
	 * @param spaceKey          Term term page space key
	 * @param nbView            Term number of view
	 * @param nbHighlight       Term number of highlight
	 * @param lastViewedDate    Term last viewed date
	 * @param viewersList       Term viewers list
	 */
	public TermMetricBean(String termName, String pageUrlPath, Long pageId, String spaceKey, Integer nbView,
			Integer nbHighlight, Date lastViewedDate, Set<String> viewersList) {
		// This form identifies the term by name and URL path. termId, pageVersion and viewers stay
		// null.
		this.termName = termName;
		this.pageUrlPath = pageUrlPath;
		this.pageId = pageId;
		this.spaceKey = spaceKey;
		this.nbView = nbView;
		this.nbHighlight = nbHighlight;
		this.lastViewedDate = lastViewedDate;
		this.viewersList = viewersList;
	}

	public Long getTermId() {
		return termId;
	}

	public void setTermId(Long termId) {
		this.termId = termId;
	}

	public Long getPageId() {
		return pageId;
	}

	public void setPageId(Long pageId) {
		this.pageId = pageId;
	}

	public String getSpaceKey() {
		return spaceKey;
	}

	public void setSpaceKey(String spaceKey) {
		this.spaceKey = spaceKey;
	}

	public Integer getNbView() {
		return nbView;
	}

	public void setNbView(Integer nbView) {
		this.nbView = nbView;
	}

	public Integer getNbHighlight() {
		return nbHighlight;
	}

	public void setNbHighlight(Integer nbHighlight) {
		this.nbHighlight = nbHighlight;
	}

	public Date getLastViewedDate() {
		return lastViewedDate;
	}

	public void setLastViewedDate(Date lastViewedDate) {
		this.lastViewedDate = lastViewedDate;
	}

	public Integer getPageVersion() {
		return pageVersion;
	}

	public void setPageVersion(Integer pageVersion) {
		this.pageVersion = pageVersion;
	}

	public String getViewers() {
		return viewers;
	}

	public void setViewers(String viewers) {
		this.viewers = viewers;
	}

	public String getTermName() {
		return termName;
	}

	public void setTermName(String termName) {
		this.termName = termName;
	}

	public String getPageUrlPath() {
		return pageUrlPath;
	}

	public void setPageUrlPath(String pageUrlPath) {
		this.pageUrlPath = pageUrlPath;
	}

	public Set<String> getViewersList() {
		return viewersList;
	}

	public void setViewersList(Set<String> viewersList) {
		this.viewersList = viewersList;
	}
}
