/*
 * Holds one user's usage metrics for serialization: counts of dashboard views, filter uses and
 * terms viewed, plus the latest view date. All five values come in through the single constructor
 * and can then be read or replaced one at a time through plain accessors.
 */
package com.alroro.atlassian.confluence.glossary.dao;

import java.io.Serializable;
import java.util.Date;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class TermMetricPlusBean implements Serializable {
	@XmlElement(name = "username")
	private String username;
	/**
	 * The counts are Integer wrappers, so each may be null; unboxing a null one into an int throws
	 * NullPointerException.
	 */
	@XmlElement(name = "nbViewDash")
	private Integer nbViewDash;
	@XmlElement(name = "nbUseFilter")
	private Integer nbUseFilter;
	@XmlElement(name = "totalTermViewed")
	private Integer totalTermViewed;
	@XmlElement(name = "lastViewedDate")
	private Date lastViewedDate;

	/**
	 * Term Metric Plus Bean constructor
	 *
	 * @param username             Metric username
	 * @param nbViewDash           Metric number of dashboard views
	 * @param nbUseFilter          Metric number of filter usage
	 * @param totalTermViewed      Metric number of viewed terms
	 * @param lastViewedDate       Metric last viewed date
	 */
	public TermMetricPlusBean(String username, Integer nbViewDash, Integer nbUseFilter, Integer totalTermViewed,
			Date lastViewedDate) {
		// The Date is kept by reference, not copied, so a later change to the caller's Date object
		// shows up in this bean, and getLastViewedDate hands back that same object.
		this.username = username;
		this.nbViewDash = nbViewDash;
		this.nbUseFilter = nbUseFilter;
		this.totalTermViewed = totalTermViewed;
		this.lastViewedDate = lastViewedDate;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public Integer getNbViewDash() {
		return nbViewDash;
	}

	public void setNbViewDash(Integer nbViewDash) {
		this.nbViewDash = nbViewDash;
	}

	public Integer getNbUseFilter() {
		return nbUseFilter;
	}

	public void setNbUseFilter(Integer nbUseFilter) {
		this.nbUseFilter = nbUseFilter;
	}

	public Integer getTotalTermViewed() {
		return totalTermViewed;
	}

	public void setTotalTermViewed(Integer totalTermViewed) {
		this.totalTermViewed = totalTermViewed;
	}

	public Date getLastViewedDate() {
		return lastViewedDate;
	}

	public void setLastViewedDate(Date lastViewedDate) {
		this.lastViewedDate = lastViewedDate;
	}
}
