package com.alroro.atlassian.confluence.classification.dao;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * JAXB-bound user to whom a space level restricts its pages.
 */
@XmlRootElement
public class RestrictedUserBean implements Serializable {

	@XmlElement(name = "username")
	private String username;

	@XmlElement(name = "fullName")
	private String fullName;

	/**
	 * Link to the user's picture; the stores pass null.
	 */
	@XmlElement(name = "avatarUrl")
	private String avatarUrl;

	/**
	 * No-argument constructor required by JAXB.
	 */
	public RestrictedUserBean() {
	}

	public RestrictedUserBean(String username, String fullName, String avatarUrl) {
		super();
		this.username = username;
		this.fullName = fullName;
		this.avatarUrl = avatarUrl;
	}

	/**
	 * The only getter. fullName and avatarUrl are read back only when JAXB writes the bean out,
	 * through their annotated fields.
	 */
	public String getUsername() {
		return username;
	}

}
