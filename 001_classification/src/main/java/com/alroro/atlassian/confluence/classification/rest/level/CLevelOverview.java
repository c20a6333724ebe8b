package com.alroro.atlassian.confluence.classification.rest.level;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * How each classification setting stands across the spaces: "enabled in all spaces", "disabled in
 * all spaces" or "partially enabled".
 */
@XmlRootElement
public class CLevelOverview implements Serializable {

	/**
	 * There are no getters. JAXB reads these annotated fields when it writes the answer.
	 */
	@XmlElement(name = "enableApp")
	private String enableApp;

	@XmlElement(name = "autoClass")
	private String autoClass;

	@XmlElement(name = "forceClass")
	private String forceClass;

	@XmlElement(name = "autoRestrictions")
	private String autoRestrictions;

	/**
	 * No-argument constructor required by JAXB.
	 */
	public CLevelOverview() {
	}

	/**
	 * Each argument is one of the three overview phrases; the strings are passed through
	 * unchecked.
	 */
	public CLevelOverview(String enableApp, String autoClass, String forceClass, String autoRestrictions) {
		super();
		this.enableApp = enableApp;
		this.autoClass = autoClass;
		this.forceClass = forceClass;
		this.autoRestrictions = autoRestrictions;
	}

}
