/*
 * Carries one recorded status change of a glossary term as a JAXB-annotated, serializable bean:
 * the term, space key, from/to status, comment, creator and date. Its two constructors serve
 * different directions. The first takes raw status ids and no record id, matching what
 * StatusLogStore reads when creating a log. The second takes the record id and resolved StatusBean
 * objects, matching what is built when logs are read back, and leaves fromStatusId and toStatusId
 * at 0.
 */
package com.alroro.atlassian.confluence.glossary.rest.workflow;

import java.io.Serializable;
import java.util.Date;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class StatusLogBean implements Serializable {

	/**
	 * Stays 0 when the first constructor is used, since the record id only exists after storage.
	 */
	@XmlElement(name = "id") private long id;
	@XmlElement(name = "termId") private long termId;
	@XmlElement(name = "spaceKey") private String spaceKey;
	/**
	 * Set only by the first constructor or the setter; the reading path fills fromStatus instead.
	 */
	@XmlElement(name = "fromStatusId") private long fromStatusId;
	/**
	 * Filled only by the second constructor or the setter; null after the first constructor.
	 */
	@XmlElement(name = "fromStatus") private StatusBean fromStatus;
	@XmlElement(name = "toStatusId") private long toStatusId;
	@XmlElement(name = "toStatus") private StatusBean toStatus;
	@XmlElement(name = "comment") private String comment;
	@XmlElement(name = "creatorName") private String creatorName;
	@XmlElement(name = "creationDate") private Date creationDate;

	/**
	 * idFrom and idTo are the only status information kept here; the StatusBean fields stay null.
	 */
	public StatusLogBean(long termId, String spaceKey, long idFrom,
			long idTo, String comment, String creatorName, Date creationDate) {
		this.termId = termId;
		this.spaceKey = spaceKey;
		this.fromStatusId = idFrom;
		this.toStatusId = idTo;
		this.comment = comment;
		this.creatorName = creatorName;
		this.creationDate = creationDate;
	}
	
	/**
	 * Status ids are not copied out of the StatusBean objects, so getFromStatusId and
	 * getToStatusId return 0 for beans built this way.
	 */
	public StatusLogBean(long id, long termId,
			String spaceKey, StatusBean fromStatus, StatusBean toStatus,
			String comment, String creatorName, Date creationDate) {
		super();
		this.id = id;
		this.termId = termId;
		this.spaceKey = spaceKey;
		this.fromStatus = fromStatus;
		this.toStatus = toStatus;
		this.comment = comment;
		this.creatorName = creatorName;
		this.creationDate = creationDate;
	}
	public StatusBean getFromStatus() {
		return fromStatus;
	}
	public void setFromStatus(StatusBean fromStatus) {
		this.fromStatus = fromStatus;
	}
	public StatusBean getToStatus() {
		return toStatus;
	}
	public void setToStatus(StatusBean toStatus) {
		this.toStatus = toStatus;
	}
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public long getTermId() {
		return termId;
	}
	public void setTermId(long termId) {
		this.termId = termId;
	}
	public String getSpaceKey() {
		return spaceKey;
	}
	public void setSpaceKey(String spaceKey) {
		this.spaceKey = spaceKey;
	}
	public long getFromStatusId() {
		return fromStatusId;
	}
	public void setFromStatusId(long fromStatusId) {
		this.fromStatusId = fromStatusId;
	}
	public long getToStatusId() {
		return toStatusId;
	}
	public void setToStatusId(long toStatusId) {
		this.toStatusId = toStatusId;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public String getCreatorName() {
		return creatorName;
	}
	public void setCreatorName(String creatorName) {
		this.creatorName = creatorName;
	}
	public Date getCreationDate() {
		return creationDate;
	}
	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}
	
	
	
}
