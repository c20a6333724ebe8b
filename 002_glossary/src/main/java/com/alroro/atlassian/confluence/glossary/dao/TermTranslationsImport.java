package com.alroro.atlassian.confluence.glossary.dao;

import java.io.Serializable;

/**
 * This class has no JAXB annotations, unlike the other beans in this package. translations is one
 * unparsed string.
 */
public class TermTranslationsImport implements Serializable {
	private String spaceKey;
	private String translations;

	/**
	 * Term Translations Import constructor
	 * 
	 * @param spaceKey        Translations space key
	 * @param translations    Translations to be imported
	 */
	public TermTranslationsImport(String spaceKey, String translations) {
		this.spaceKey = spaceKey;
		this.translations = translations;
	}

	public String getSpaceKey() {
		return spaceKey;
	}

	public void setSpaceKey(String spaceKey) {
		this.spaceKey = spaceKey;
	}

	public String getTranslations() {
		return translations;
	}

	public void setTranslations(String translations) {
		this.translations = translations;
	}
}
