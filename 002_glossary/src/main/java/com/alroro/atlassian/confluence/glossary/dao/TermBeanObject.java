/*
 * A mutable carrier for one glossary term in the several shapes callers use. A term can have a
 * rendered HtmlFragment definition or a plain definitionAsString, resolved GlossaryDomainBean and
 * StatusBean objects or only their numeric ids, and translations either as a string or as a map of
 * nested TermBeanObject instances. Each of the seven constructors fills a different subset of
 * fields and leaves the rest null or 0. A reader must therefore know which constructor built an
 * instance before relying on any getter. Paired forms such as status and statusId are never
 * synchronised with each other.
 */
package com.alroro.atlassian.confluence.glossary.dao;

import com.atlassian.confluence.velocity.htmlsafe.HtmlFragment;
import com.alroro.atlassian.confluence.glossary.rest.Domain.GlossaryDomainBean;
import com.alroro.atlassian.confluence.glossary.rest.workflow.StatusBean;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

public class TermBeanObject implements Serializable {

    /**
     * The fullest form, with resolved domain and status objects, nested translations, creator data
     * and actionType. Here statusId, languageId, domainId, sourceId and id-less fields stay 0 or
     * null, as do definitionAsString, translations, domainName, secondaryDomainsId, ownerName and
     * source.
     */
    public TermBeanObject(long id, String name, HtmlFragment definition, Long pageId, String spaceKey, String spaceName, String language, 
            GlossaryDomainBean domain, StatusBean status, String synonyms, String abbreviations, String forms, LinkedHashMap<String, TermBeanObject> translationsTerms,
            String creatorName, Date creationDate, String actionType, List<GlossaryDomainBean> secondaryDomains) {
        this.id = id;
        this.name = name;
        this.definition = definition;
        this.pageId = pageId;
        this.spaceKey = spaceKey;
        this.spaceName = spaceName;
        this.language = language;
        this.domain = domain;
        this.status = status;
        this.synonyms = synonyms;
        this.abbreviations = abbreviations;
        this.forms = forms;
        this.translationsTerms = translationsTerms;
        this.creatorName = creatorName;
        this.creationDate = creationDate;
        this.actionType = actionType;
        this.secondaryDomains = secondaryDomains;
    }

    /**
     * Carries no id, so getId returns 0. Status is given only as statusId, leaving status null,
     * and forms, creator data and both translation forms stay unset.
     */
    public TermBeanObject(String name, HtmlFragment definition, Long pageId, String spaceKey, String spaceName, String language, 
            GlossaryDomainBean domain, long statusId, String synonyms, String abbreviations, List<GlossaryDomainBean> secondaryDomains) {
        this.name = name;
        this.definition = definition;
        this.pageId = pageId;
        this.spaceKey = spaceKey;
        this.spaceName = spaceName;
        this.language = language;
        this.domain = domain;
        this.statusId = statusId;
        this.synonyms = synonyms;
        this.abbreviations = abbreviations;
        this.secondaryDomains = secondaryDomains;
    }

    /**
     * Leaves name and both definition fields unset. The source is kept here as the display string
     * source, while another constructor fills the numeric sourceId instead.
     */
    public TermBeanObject(long id, Long pageId, String spaceKey, String language, GlossaryDomainBean domain, long statusId,
            String synonyms, String abbreviations, String forms, List<GlossaryDomainBean> secondaryDomains, String ownerName, String source) {
        this.id = id;
        this.pageId = pageId;
        this.spaceKey = spaceKey;
        this.language = language;
        this.domain = domain;
        this.statusId = statusId;
        this.synonyms = synonyms;
        this.abbreviations = abbreviations;
        this.forms = forms;
        this.secondaryDomains = secondaryDomains;
        this.ownerName = ownerName;
        this.source = source;
    }

    /**
     * The smallest form, holding only id, name and the translations string. Every other field is
     * null or 0.
     */
    public TermBeanObject(long id, String name, String translations) {
        this.id = id;
        this.name = name;
        this.translations = translations;
    }

    /**
     * An id-only form in which language, domain and source are numbers and secondary domains are
     * one id string, with no resolved objects. Its leading String spaceKey keeps its signature
     * distinct from the constructor that starts with four longs.
     */
    public TermBeanObject(String spaceKey, long id, long languageId, long domainId, long statusId, String synonyms, String abbreviations, String forms,
            String secondaryDomainsId, String ownerName, long sourceId) {
        this.spaceKey = spaceKey;
        this.id = id;
        this.languageId = languageId;
        this.domainId = domainId;
        this.statusId = statusId;
        this.synonyms = synonyms;
        this.abbreviations = abbreviations;
        this.forms = forms;
        this.secondaryDomainsId = secondaryDomainsId;
        this.ownerName = ownerName;
        this.sourceId = sourceId;
    }

    /**
     * A flat text form, with the definition as a plain string and the domain as a name. id stays
     * 0, and the domain, status and secondaryDomains objects stay null.
     */
    public TermBeanObject(String name, String definitionAsString, Long pageId, String spaceKey, String language, String domainName, long statusId,
            String synonyms, String abbreviations, String forms, String creatorName) {
        this.name = name;
        this.definitionAsString = definitionAsString;
        this.pageId = pageId;
        this.spaceKey = spaceKey;
        this.language = language;
        this.domainName = domainName;
        this.statusId = statusId;
        this.synonyms = synonyms;
        this.abbreviations = abbreviations;
        this.forms = forms;
        this.creatorName = creatorName;
    }

    /**
     * A numeric form with four leading longs and translations as a string. The name, the
     * definition and all space fields stay null.
     */
    public TermBeanObject(long id, long languageId, long domainId, long statusId, String synonyms, String abbreviations, String translations,
            String forms) {
        this.id = id;
        this.languageId = languageId;
        this.domainId = domainId;
        this.statusId = statusId;
        this.synonyms = synonyms;
        this.abbreviations = abbreviations;
        this.translations = translations;
        this.forms = forms;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public HtmlFragment getDefinition() {
        return definition;
    }

    public void setDefinition(HtmlFragment definition) {
        this.definition = definition;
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

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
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

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public String getForms() {
        return forms;
    }

    public void setForms(String forms) {
        this.forms = forms;
    }

    public long getLanguageId() {
        return languageId;
    }

    /**
     * This overload takes an Integer, and unboxing a null argument throws NullPointerException. An
     * int argument selects the long overload below, because Java prefers widening over boxing.
     */
    public void setLanguageId(Integer languageId) {
        this.languageId = languageId;
    }

    public long getDomainId() {
        return domainId;
    }

    /**
     * The same Integer/long overload pair as languageId, with the same behaviour for null and int
     * arguments.
     */
    public void setDomainId(Integer domainId) {
        this.domainId = domainId;
    }

    public String getDefinitionAsString() {
        return definitionAsString;
    }

    public void setDefinitionAsString(String definitionAsString) {
        this.definitionAsString = definitionAsString;
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    /**
     * Returns the live map, whose values are themselves TermBeanObject instances, so translations
     * can nest to any depth.
     */
    public LinkedHashMap<String, TermBeanObject> getTranslationsTerms() {
        return translationsTerms;
    }

    public void setTranslationsTerms(LinkedHashMap<String, TermBeanObject> translationsTerms) {
        this.translationsTerms = translationsTerms;
    }

    public List<GlossaryDomainBean> getSecondaryDomains() {
        return secondaryDomains;
    }

    public void setSecondaryDomains(List<GlossaryDomainBean> secondaryDomains) {
        this.secondaryDomains = secondaryDomains;
    }

    public void setLanguageId(long languageId) {
        this.languageId = languageId;
    }

    public void setDomainId(long domainId) {
        this.domainId = domainId;
    }

    public String getSecondaryDomainsId() {
        return secondaryDomainsId;
    }

    public void setSecondaryDomainsId(String secondaryDomainsId) {
        this.secondaryDomainsId = secondaryDomainsId;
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

    public long getSourceId() {
        return sourceId;
    }

    public void setSourceId(long sourceId) {
        this.sourceId = sourceId;
    }

    public StatusBean getStatus() {
        return status;
    }

    public void setStatus(StatusBean status) {
        this.status = status;
    }

    public String getSpaceName() {
        return spaceName;
    }

    public void setSpaceName(String spaceName) {
        this.spaceName = spaceName;
    }

    /**
     * A primitive long, so constructors that omit the id leave 0.
     */
    private long id;

    private String name;

    /**
     * definition and definitionAsString are filled by different constructors, and neither is ever
     * derived from the other.
     */
    private HtmlFragment definition;

    private String definitionAsString;

    private Long pageId;

    private String spaceKey;
    
    private String spaceName;

    private String language;

    /**
     * languageId and domainId sit beside the language string and the domain object, and setting
     * one form never updates the other.
     */
    private long languageId;

    private String domainName;

    private GlossaryDomainBean domain;

    private long domainId;

    /**
     * statusId and status are independent. The fullest constructor sets only status, and every
     * other constructor that touches status sets only statusId.
     */
    private long statusId;
    
    private StatusBean status;

    private String synonyms;

    private String abbreviations;

    private String translations;
    
    private String forms;

    private String creatorName;

    private Date creationDate;

    private String actionType;

    /**
     * Insertion-ordered map of translation terms, set only by the fullest constructor or
     * setTranslationsTerms.
     */
    private LinkedHashMap<String, TermBeanObject> translationsTerms;

    private List<GlossaryDomainBean> secondaryDomains;

    private String secondaryDomainsId;

    private String ownerName;

    /**
     * source (text) and sourceId (number) come from different constructors and are not kept
     * consistent with each other.
     */
    private String source;

    private long sourceId;

}
