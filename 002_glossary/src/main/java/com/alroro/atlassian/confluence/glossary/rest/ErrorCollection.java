package com.alroro.atlassian.confluence.glossary.rest;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Body of a 400 answer: the validation errors of a Result, field name to message, such as
 * {"errors":{"name":"Domain name is required!"}}.
 */
@XmlRootElement
public class ErrorCollection {

	@XmlElement(name = "errors")
	private Map<String, String> errors;

	/**
	 * For JAXB; holds no error.
	 */
	public ErrorCollection() {
		this.errors = new LinkedHashMap<String, String>();
	}

	public ErrorCollection(Map<String, String> errors) {
		// Copied into a LinkedHashMap, so the given map's order is kept and later changes to that
		// map do not show here.
		this.errors = new LinkedHashMap<String, String>(errors);
	}

	public Map<String, String> getErrors() {
		return errors;
	}
}
