package com.alroro.atlassian.confluence.glossary.rest.Domain;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * JAXB-bound glossary domain. groups holds the reviewer group names as one comma-separated
 * string; count is the number of terms, set only by the statistics queries.
 */
@XmlRootElement
public class GlossaryDomainBean implements Serializable {

	/**
	 * Boxed, so a domain that is not stored yet has a null id.
	 */
	@XmlElement(name = "id")
	private Integer id;
	@XmlElement(name = "name")
	private String name;
	@XmlElement(name = "description")
	private String description;
	@XmlElement(name = "color")
	private String color;
	/**
	 * The group names are neither split nor checked here.
	 */
	@XmlElement(name = "groups")
	private String groups;
	@XmlElement(name = "count")
	private int count;

	/**
	 * For JSON bodies.
	 */
	public GlossaryDomainBean() {
	}

	/**
	 * A new domain, before it is stored.
	 */
	public GlossaryDomainBean(String name, String description, String color) {
		// The id stays null until the store sets it; groups stays null and count 0.
		this.name = name;
		this.description = description;
		this.color = color;
	}

	/**
	 * The stored form: groups is set and count is left at 0.
	 */
	public GlossaryDomainBean(Integer id, String name, String description, String color, String groups) {
		this.id = id;
		this.name = name;
		this.description = description;
		this.color = color;
		this.groups = groups;
	}

	/**
	 * A domain with its number of terms, for the statistics.
	 */
	public GlossaryDomainBean(Integer id, String name, String description, String color, int count) {
		// Statistics form: groups stays null.
		this.id = id;
		this.name = name;
		this.description = description;
		this.color = color;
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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getGroups() {
		return groups;
	}

	public void setGroups(String groups) {
		this.groups = groups;
	}

	/**
	 * No setter. In code only the statistics constructor sets count; otherwise it is 0 unless a
	 * request body carries it.
	 */
	public int getCount() {
		return count;
	}
}
