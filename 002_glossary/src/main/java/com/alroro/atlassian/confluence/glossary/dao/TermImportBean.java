package com.alroro.atlassian.confluence.glossary.dao;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Flat import row. Every multi-valued field (synonyms, forms, labels, secondary domains) is held
 * as one unparsed string, and domain and status are names rather than beans.
 */
@XmlRootElement
public class TermImportBean implements Serializable {
	@XmlElement(name = "name")
	private String name;
	@XmlElement(name = "pageId")
	private Long pageId;
	@XmlElement(name = "definition")
	private String definition;
	@XmlElement(name = "spaceKey")
	private String spaceKey;
	@XmlElement(name = "language")
	private String language;
	@XmlElement(name = "domain")
	private String domain;
	@XmlElement(name = "status")
	private String status;
	@XmlElement(name = "synonyms")
	private String synonyms;
	@XmlElement(name = "abbreviations")
	private String abbreviations;
	@XmlElement(name = "forms")
	private String forms;
	@XmlElement(name = "creator")
	private String creator;
	/**
	 * The element name "secDomainsName" differs from the "secondaryDomains" element used by the
	 * display bean.
	 */
	@XmlElement(name = "secDomainsName")
	private String secDomainsName;
	@XmlElement(name = "labels")
	private String labels;
	@XmlElement(name = "ownerName")
	private String ownerName;
	/**
	 * Here source is a name string, not the numeric id used in the display bean.
	 */
	@XmlElement(name = "source")
	private String source;

	/**
	 * Term Import Bean constructor
	 */
	public TermImportBean() {
		
	}
	
	/**
	 * Term Import Bean constructor
	 * 
	 * @param name             Term name to be imported
	 * @param pageId           Term page id to be imported
	 * @param definition       Term definition to be imported
	 * @param spaceKey         Term space key to be imported
	 * @param language         Term language to be imported
	 * @param domain           Term domain name to be imported
	 * @param status           Term status to be imported
	 * @param synonyms         Term synonyms to be imported
	 * @param abbreviations    Term abbreviations to be imported
	 * @param forms            Term forms to be imported
	 * @param creator          Term creator to be imported
	 * @param secDomainsName   Term secondary domains to be imported
	 * @param labels           Term labels to be imported
	 * @param ownerName        Term owner name to be imported
	 * @param source           Term source name to be imported
	 */
	public TermImportBean(String name, Long pageId, String definition, String spaceKey, String language,
			String domain, String status, String synonyms, String abbreviations, String forms, String creator,
			String secDomainsName, String labels, String ownerName, String source) {
		this.name = name;
		this.pageId = pageId;
		this.definition = definition;
		this.spaceKey = spaceKey;
		this.language = language;
		this.domain = domain;
		this.status = status;
		this.synonyms = synonyms;
		this.abbreviations = abbreviations;
		this.forms = forms;
		this.creator = creator;
		this.secDomainsName = secDomainsName;
		this.labels = labels;
		this.ownerName = ownerName;
		this.source = source;
	}

	/**
	 * pageId, creator, secDomainsName, labels, ownerName and source are not included in this
	 * output.
	 */
	@Override
	public String toString() {
		return "TermImportBean [name=" + name + ", definition=" + definition + ", spaceKey=" + spaceKey + ", language="
				+ language + ", domain=" + domain + ", status=" + status + ", synonyms=" + synonyms + ", abbreviations="
				+ abbreviations + ", forms=" + forms + "]";
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDefinition() {
		return definition;
	}

	public void setDefinition(String definition) {
		this.definition = definition;
	}

	public String getSpaceKey() {
		return spaceKey;
	}

	public void setSpaceKey(String spaceKey) {
		this.spaceKey = spaceKey;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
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

	public String getForms() {
		return forms;
	}

	public void setForms(String forms) {
		this.forms = forms;
	}

	public Long getPageId() {
		return pageId;
	}

	public void setPageId(Long pageId) {
		this.pageId = pageId;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public String getSecDomainsName() {
		return secDomainsName;
	}

	public void setSecDomainsName(String secDomainsName) {
		this.secDomainsName = secDomainsName;
	}

	public String getLabels() {
		return labels;
	}

	public void setLabels(String labels) {
		this.labels = labels;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}
}
