/*
 * ActiveObjects entity in table GTerm with an auto-increment ID, holding one term: its required,
 * indexed name, the page id and space key it belongs to, and language, domain, source and status
 * ids stored as plain long columns rather than entity references. Synonyms, abbreviations, forms,
 * translations and secondary domain ids each sit in a single String column. Creator, owner,
 * creation date, letter and the two booleans Status and Active complete the row.
 */
package com.alroro.atlassian.confluence.glossary.model;

import java.util.Date;

import net.java.ao.Preload;
import net.java.ao.RawEntity;
import net.java.ao.schema.AutoIncrement;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.PrimaryKey;
import net.java.ao.schema.Table;

@Table("GTerm")
@Preload
public interface GTerm extends RawEntity<Integer> {
	
	@AutoIncrement
	@NotNull
	@PrimaryKey("ID")
    Integer getId();
	
	@Indexed
	@NotNull
	String getName();
	
	void setName(String name);
	
	@NotNull
	long getPageId();
		
	void setPageId(long pageId);
	
	@NotNull
	String getSpaceKey();

    void setSpaceKey(String spaceKey);
	
	long getLanguageId();
	void setLanguageId(long languageId);
	
	void setDomainId(long domainId);
	
	long getDomainId();
	
	boolean getStatus();

    void setStatus(boolean status);
	
	String getSynonyms();
	
	void setSynonyms(String synonyms);
	
	String getAbbreviations();
	
	void setAbbreviations(String abbreviations);
	
	String getForms();
	
	void setForms(String forms);
	
	String getTranslations();
	
	void setTranslations(String translations);
	 
	String getCreatorName();

	void setCreatorName(String creatorName);
	
	Date getCreationDate();

	void setCreationDate(Date creationDate);
	 
	String getLetter();

	void setLetter(String letter);
	
	void setActive(boolean active);

	boolean getActive();
	 
	void setSecDomainsIds(String secDomainsIds);

	String getSecDomainsIds();
	
	String getOwnerName();

	void setOwnerName(String ownerName);
	
	long getSourceId();

    void setSourceId(long sourceId);
	
    void setStatusId(long statusId);
    
    long getStatusId();

}
