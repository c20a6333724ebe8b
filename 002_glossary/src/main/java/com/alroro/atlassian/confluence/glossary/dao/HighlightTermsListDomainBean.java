/*
 * A JAXB-mapped holder that ties one domain id and a colour string to two ordered string sets.
 * Field-level access means JAXB reads and writes the fields directly under their XmlElement names,
 * so the getters and setters serve Java callers only.
 */
package com.alroro.atlassian.confluence.glossary.dao;

import java.io.Serializable;
import java.util.LinkedHashSet;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class HighlightTermsListDomainBean implements Serializable{

	@XmlElement(name = "domainId")
	private long domainId;

	@XmlElement(name = "domainColor")
	private String domainColor;
	
	/**
	 * LinkedHashSet keeps terms in insertion order and silently drops duplicates.
	 */
	@XmlElement(name = "terms")
	private LinkedHashSet<String> terms;

	@XmlElement(name = "secondaryTerms")
	private LinkedHashSet<String> secondaryTerms;

	/**
	 * For JAXB.
	 */
	public HighlightTermsListDomainBean() {
	}

	/**
	 * Keeps the caller's sets by reference, so later changes to those sets show through this bean.
	 * The argument order (terms, colour, secondary terms) differs from the field order.
	 */
	public HighlightTermsListDomainBean(long domainId, LinkedHashSet<String> terms, String domainColor, LinkedHashSet<String> secondaryTerms) {
		this.domainId = domainId;
		this.terms = terms;
		this.domainColor = domainColor;
		this.secondaryTerms = secondaryTerms;
	}
	
	public LinkedHashSet<String> getSecondaryTerms() {
        return secondaryTerms;
    }

    public void setSecondaryTerms(LinkedHashSet<String> secondaryTerms) {
        this.secondaryTerms = secondaryTerms;
    }

    public long getDomainId() {
		return domainId;
	}

	public void setDomainId(long domainId) {
		this.domainId = domainId;
	}

	public LinkedHashSet<String> getTerms() {
		return terms;
	}

	public void setTerms(LinkedHashSet<String> terms) {
		this.terms = terms;
	}
	
	public String getDomainColor() {
        return domainColor;
    }

    public void setDomainColor(String domainColor) {
        this.domainColor = domainColor;
    }

}
