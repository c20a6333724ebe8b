/*
 * Binds a term source to and from JSON by name, carrying its id and whether it is enabled.
 */
package com.alroro.atlassian.confluence.glossary.rest.source;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * JAXB-bound term source; status is true while the source is enabled.
 */
@XmlRootElement
public class GlossarySourceBean implements Serializable {

	@XmlElement(name = "id")
	private Integer id;
	@XmlElement(name = "name")
	private String name;
	/**
	 * Primitive, so a JSON body that leaves status out binds to false, meaning disabled.
	 */
	@XmlElement(name = "status")
	private boolean status;

	/**
	 * For JSON bodies.
	 */
	public GlossarySourceBean() {
	}

	/**
	 * The bean has no setter for status, so this constructor is the only way to set it in code.
	 */
	public GlossarySourceBean(Integer id, String name, boolean status) {
		this.id = id;
		this.name = name;
		this.status = status;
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

	public boolean isStatus() {
		return status;
	}
}
