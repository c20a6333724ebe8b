package com.alroro.atlassian.confluence.glossary.rest.language;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * JAXB-bound glossary language; count is the number of terms, set only by the statistics queries.
 */
@XmlRootElement
public class GlossaryLanguageBean implements Serializable {

	/**
	 * Boxed, so a language that is not stored yet has a null id rather than 0.
	 */
	@XmlElement(name = "id")
	private Integer id;
	@XmlElement(name = "name")
	private String name;
	@XmlElement(name = "count")
	private int count;

	/**
	 * For JSON bodies.
	 */
	public GlossaryLanguageBean() {
	}

	/**
	 * A new language, before it is stored.
	 */
	public GlossaryLanguageBean(String name) {
		// The id stays null until the language is stored; count stays 0.
		this.name = name;
	}

	public GlossaryLanguageBean(Integer id, String name) {
		this.id = id;
		this.name = name;
	}

	/**
	 * A language with its number of terms, for the statistics.
	 */
	public GlossaryLanguageBean(Integer id, String name, int count) {
		// Statistics form; count is the number of terms in this language.
		this.id = id;
		this.name = name;
		this.count = count;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * No setter. In code only the statistics constructor sets count; otherwise it is 0.
	 */
	public int getCount() {
		return count;
	}
}
