package com.alroro.atlassian.confluence.glossary.dao;

import com.atlassian.velocity.htmlsafe.HtmlSafe;
import com.alroro.atlassian.confluence.glossary.rest.Domain.GlossaryDomainBean;
import com.alroro.atlassian.confluence.glossary.rest.workflow.StatusBean;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * JAXB-bound view of one glossary term. Field annotations fix the element names, so renaming a
 * Java field does not change the wire format. There is no no-argument constructor, so JAXB can
 * write this bean but cannot build one when reading.
 */
@XmlRootElement
public class TermFullDisplayBean implements Serializable {

	@XmlElement(name = "name")
	private String name;
	@XmlElement(name = "definition")
	private String definition;
	@XmlElement(name = "pageId")
	private Long pageId;
	@XmlElement(name = "spaceKey")
	private String spaceKey;
	@XmlElement(name = "spaceName")
	private String spaceName;
	@XmlElement(name = "language")
	private String language;
	@XmlElement(name = "domain")
	private GlossaryDomainBean domain;
	@XmlElement(name = "status")
	private StatusBean status;
	@XmlElement(name = "creator")
	private String creator;
	/**
	 * LinkedHashSet keeps insertion order and drops duplicates. A repeated synonym is kept once,
	 * in the position where it first appeared.
	 */
	@XmlElement(name = "synonyms")
	private LinkedHashSet<String> synonyms;
	@XmlElement(name = "abbreviations")
	private LinkedHashSet<String> abbreviations;
	@XmlElement(name = "forms")
	private LinkedHashSet<String> forms;
	@XmlElement(name = "translations")
	private LinkedHashSet<String> translations;
	@XmlElement(name = "labels")
	private LinkedHashSet<String> labels;
	@XmlElement(name = "secondaryDomains")
	private List<GlossaryDomainBean> secondaryDomains;
	@XmlElement(name = "ownerName")
	private String ownerName;
	/**
	 * The element is named "source" but carries a numeric id. As a primitive long it is 0, never
	 * null, when a constructor does not set it.
	 */
	@XmlElement(name = "source")
	private long sourceId;

	/**
	 * Term Full Display Bean constructor
	 * 
	 * @param name               Term name
	 * @param definition         Term definition
	 * @param pageId             Term page id
	 * @param spaceKey           Term space key
	 * @param spaceName          Term space name
	 * @param language           Term language
	 * @param domain             Term domain
	 * @param status             Term status
	 * @param creator            Term creator
	 * @param synonyms           Term synonyms
	 * @param abbreviations      Term abbreviations
	 * @param forms              Term forms
	 * @param translations       Term translations
	 * @param labels             Term labels
	 * @param secondaryDomains   Term secondary domains
	 * @param ownerName          Term owner name
	 * @param sourceId           Term source id
	 */
	public TermFullDisplayBean(String name, String definition, Long pageId, String spaceKey, String spaceName,
			String language, GlossaryDomainBean domain, StatusBean status, String creator, LinkedHashSet<String> synonyms,
			LinkedHashSet<String> abbreviations, LinkedHashSet<String> forms, LinkedHashSet<String> translations,
			LinkedHashSet<String> labels, List<GlossaryDomainBean> secondaryDomains, String ownerName, long sourceId) {
		// Collections are stored by reference, not copied. Later changes to the caller's sets show
		// up in this bean.
		this.name = name;
		this.definition = definition;
		this.pageId = pageId;
		this.spaceKey = spaceKey;
		this.spaceName = spaceName;
		this.language = language;
		this.domain = domain;
		this.status = status;
		this.creator = creator;
		this.synonyms = synonyms;
		this.abbreviations = abbreviations;
		this.forms = forms;
		this.translations = translations;
		this.labels = labels;
		this.secondaryDomains = secondaryDomains;
		this.ownerName = ownerName;
		this.sourceId = sourceId;
	}

	/**
	 * Term Full Display Bean constructor
	 *  
	 * @param name               Term name
	 * @param pageId             Term page id
	 * @param spaceKey           Term space key
	 * @param spaceName          Term space name
	 * @param language           Term language
	 * @param domain             Term domain
	 * @param status             Term status
	 * @param creator            Term creator
	 * @param secondaryDomains   Term secondary domains
	 * @param ownerName          Term owner name
	 * @param sourceId           Term source id
	 */
	public TermFullDisplayBean(String name, Long pageId, String spaceKey, String spaceName, String language,
			GlossaryDomainBean domain, StatusBean status, String creator, List<GlossaryDomainBean> secondaryDomains,
			String ownerName, long sourceId) {
		// This constructor leaves definition and the five string sets null, so readers must handle
		// null rather than empty.
		this.name = name;
		this.pageId = pageId;
		this.spaceKey = spaceKey;
		this.spaceName = spaceName;
		this.language = language;
		this.domain = domain;
		this.status = status;
		this.creator = creator;
		this.secondaryDomains = secondaryDomains;
		this.ownerName = ownerName;
		this.sourceId = sourceId;
	}

	/**
	 * Term Full Display Bean constructor
	 * 
	 * @param name               Term name
	 * @param pageId             Term page id
	 * @param spaceKey           Term space key
	 * @param spaceName          Term space name
	 * @param language           Term language
	 * @param domain             Term domain
	 * @param status             Term status
	 * @param creator            Term creator
	 * @param secondaryDomains   Term secondary domains
	 */
	public TermFullDisplayBean(String name, long pageId, String spaceKey, String spaceName, String language,
			GlossaryDomainBean domain, StatusBean status, String creator, List<GlossaryDomainBean> secondaryDomains) {
		// The primitive pageId is autoboxed into the Long field. Owner and source are not set, so
		// ownerName stays null and sourceId stays 0.
		this.name = name;
		this.pageId = pageId;
		this.spaceKey = spaceKey;
		this.spaceName = spaceName;
		this.language = language;
		this.domain = domain;
		this.status = status;
		this.creator = creator;
		this.secondaryDomains = secondaryDomains;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@HtmlSafe
	public String getDefinition() {
		return definition;
	}

	public void setDefinition(String definition) {
		this.definition = definition;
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

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public GlossaryDomainBean getDomain() {
		return domain;
	}

	public void setDomain(GlossaryDomainBean domain) {
		this.domain = domain;
	}

	public StatusBean getStatus() {
		return status;
	}

	public void setStatus(StatusBean status) {
		this.status = status;
	}

	public LinkedHashSet<String> getSynonyms() {
		return synonyms;
	}

	public void setSynonyms(LinkedHashSet<String> synonyms) {
		this.synonyms = synonyms;
	}

	public LinkedHashSet<String> getAbbreviations() {
		return abbreviations;
	}

	public void setAbbreviations(LinkedHashSet<String> abbreviations) {
		this.abbreviations = abbreviations;
	}

	public LinkedHashSet<String> getForms() {
		return forms;
	}

	public void setForms(LinkedHashSet<String> forms) {
		this.forms = forms;
	}

	public LinkedHashSet<String> getTranslations() {
		return translations;
	}

	public void setTranslations(LinkedHashSet<String> translations) {
		this.translations = translations;
	}

	public LinkedHashSet<String> getLabels() {
		return labels;
	}

	public void setLabels(LinkedHashSet<String> labels) {
		this.labels = labels;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public List<GlossaryDomainBean> getSecondaryDomains() {
		return secondaryDomains;
	}

	public void setSecondaryDomains(List<GlossaryDomainBean> secondaryDomains) {
		this.secondaryDomains = secondaryDomains;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public long getSourceId() {
		return sourceId;
	}

	public void setSourceId(long sourceId) {
		this.sourceId = sourceId;
	}

	public String getSpaceName() {
		return spaceName;
	}

	public void setSpaceName(String spaceName) {
		this.spaceName = spaceName;
	}
}
