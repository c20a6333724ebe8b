/*
 * A JAXB root element describing one glossary term. It holds a name, a page and space, numeric
 * language, domain, status and source ids, creator and owner data, and free-text fields for
 * synonyms, abbreviations, forms, translations and secondary domain ids. Instances come from one
 * of the two constructors, which fill different subsets of fields, and the setters fill the rest.
 */
package com.alroro.atlassian.confluence.glossary.dao;

import java.io.Serializable;
import java.util.Date;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class TermBean implements Serializable {

	@XmlElement(name = "name")
	private String name;

	/**
	 * A boxed Long, so a term without a page can hold null here.
	 */
	@XmlElement(name = "pageId")
	private Long pageId;

	@XmlElement(name = "spaceKey")
	private String spaceKey;

	@XmlElement(name = "languageId")
	private Integer languageId;

	@XmlElement(name = "domainId")
	private Integer domainId;

	/**
	 * A primitive long, so statusId is never null and reads 0 when not given. The other ids are
	 * boxed and may be null.
	 */
	@XmlElement(name = "statusId")
	private long statusId;

	/**
	 * Synonyms, abbreviations, forms and translations are each a single string rather than a
	 * collection. This class does not split them into items.
	 */
	@XmlElement(name = "synonyms")
	private String synonyms;

	@XmlElement(name = "abbreviations")
	private String abbreviations;

	@XmlElement(name = "forms")
	private String forms;

	@XmlElement(name = "translations")
	private String translations;

	@XmlElement(name = "creatorName")
	private String creatorName;

	/**
	 * Date is mutable, and the getter and setter pass the same instance through without copying
	 * it. A change made by one holder is seen by all others.
	 */
	@XmlElement(name = "creationDate")
	private Date creationDate;

	@XmlElement(name = "letter")
	private String letter;

	/**
	 * Secondary domain ids packed into one string. It is filled only by the longer constructor or
	 * setSecDomainsIds.
	 */
	@XmlElement(name = "secDomainsIds")
	private String secDomainsIds;

	@XmlElement(name = "ownerName")
	private String ownerName;

	@XmlElement(name = "sourceId")
	private Integer sourceId;


	/**
	 * The shorter constructor leaves synonyms, abbreviations, forms, secDomainsIds and
	 * translations null.
	 */
	public TermBean(String name, Long pageId, String spaceKey, Integer languageId, Integer domainId, long statusId, String creatorName, Date creationDate, String letter, String ownerName, Integer sourceId) {
		this.name = name;
		this.pageId = pageId;
		this.spaceKey = spaceKey;
		this.languageId = languageId;
		this.domainId = domainId;
		this.statusId = statusId;
		this.creatorName = creatorName;
		this.creationDate = creationDate;
		this.letter = letter;
		this.ownerName = ownerName;
		this.sourceId = sourceId;
	}

	/**
	 * The full constructor sets every field except translations, which stays null until
	 * setTranslations is called. Both constructors take the same leading arguments, and the extra
	 * text fields are slotted in at two places in the list.
	 */
	public TermBean(String name, Long pageId, String spaceKey, Integer languageId, Integer domainId, long statusId, String synonyms, String abbreviations, String forms,
			String creatorName, Date creationDate, String letter, String secDomainsIds, String ownerName, Integer sourceId) {
		this.name = name;
		this.pageId = pageId;
		this.spaceKey = spaceKey;
		this.languageId = languageId;
		this.domainId = domainId;
		this.statusId = statusId;
		this.synonyms = synonyms;
		this.abbreviations = abbreviations;
		this.forms = forms;
		this.creatorName = creatorName;
		this.creationDate = creationDate;
		this.letter = letter;
		this.secDomainsIds = secDomainsIds;
		this.ownerName = ownerName;
		this.sourceId = sourceId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public Integer getLanguageId() {
		return languageId;
	}

	public void setLanguageId(Integer languageId) {
		this.languageId = languageId;
	}

	public Integer getDomainId() {
		return domainId;
	}

	public void setDomainId(Integer domainId) {
		this.domainId = domainId;
	}

	public long getStatusId() {
		return statusId;
	}

	public void setStatusId(long statusId) {
		this.statusId = statusId;
	}

	public String getSynonyms() {
		return synonyms;
	}

	public void setSynonyms(String synonyms) {
		this.synonyms = synonyms;
	}

	public String getAbbreviations() {
		return abbreviations;
	}

	public void setAbbreviations(String abbreviations) {
		this.abbreviations = abbreviations;
	}

	public String getTranslations() {
		return translations;
	}

	public void setTranslations(String translations) {
		this.translations = translations;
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

	public void setCreationDate(Date date) {
		this.creationDate = date;
	}

	public String getLetter() {
		return letter;
	}

	public void setLetter(String letter) {
		this.letter = letter;
	}

	public String getForms() {
		return forms;
	}

	public void setForms(String forms) {
		this.forms = forms;
	}

	public String getSecDomainsIds() {
		return secDomainsIds;
	}

	public void setSecDomainsIds(String secDomainsIds) {
		this.secDomainsIds = secDomainsIds;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public Integer getSourceId() {
		return sourceId;
	}

	public void setSourceId(Integer sourceId) {
		this.sourceId = sourceId;
	}

}
