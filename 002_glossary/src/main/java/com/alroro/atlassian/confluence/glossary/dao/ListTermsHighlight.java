/*
 * A JAXB root element carrying three string sets. Each set keeps insertion order and holds no
 * duplicate entries.
 */
package com.alroro.atlassian.confluence.glossary.dao;

import java.io.Serializable;
import java.util.LinkedHashSet;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ListTermsHighlight implements Serializable {

	/**
	 * A null set stays null until a setter assigns one; no field is given an empty default.
	 */
	@XmlElement(name = "mainList")
	private LinkedHashSet<String> mainList;

	@XmlElement(name = "secondaryList")
	private LinkedHashSet<String> secondaryList;
	
	@XmlElement(name = "thirdList")
    private LinkedHashSet<String> thirdList;
	
	/**
	 * No-argument constructor, so this type can be built empty and filled through setters.
	 */
	public ListTermsHighlight() {

	}

	/**
	 * Stores the three given sets by reference rather than copying them. The super() call only
	 * reaches Object's constructor.
	 */
	public ListTermsHighlight(LinkedHashSet<String> mainList,
			LinkedHashSet<String> secondaryList, LinkedHashSet<String> thirdList) {
		super();
		this.mainList = mainList;
		this.secondaryList = secondaryList;
		this.thirdList = thirdList;
	}

	public LinkedHashSet<String> getMainList() {
		return mainList;
	}

	public void setMainList(LinkedHashSet<String> mainList) {
		this.mainList = mainList;
	}

	public LinkedHashSet<String> getSecondaryList() {
		return secondaryList;
	}

	public void setSecondaryList(LinkedHashSet<String> secondaryList) {
		this.secondaryList = secondaryList;
	}
	
	public LinkedHashSet<String> getThirdList() {
        return thirdList;
    }

    public void setThirdList(LinkedHashSet<String> thirdList) {
        this.thirdList = thirdList;
    }

}
