/*
 * Carries one space's glossary meta settings: the space key plus two flags marking whether the
 * owner and source fields are enabled, each bound to an XML element of the same name.
 * TermMetaConfigStore copies these values into a GTMetaConfig row on create, and on lookup builds
 * this bean from the first row matching the key.
 */
package com.alroro.atlassian.confluence.glossary.dao;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class TermMetaConfigBean implements Serializable {

	@XmlElement(name = "spaceKey")
	private String spaceKey;
	@XmlElement(name = "ownerEnabled")
	private boolean ownerEnabled;
	@XmlElement(name = "sourceEnabled")
	private boolean sourceEnabled;

	/**
	 * DB constructor
	 * 
	 * @param spaceKey       Term space key
	 * @param ownerEnabled   Field owner enabled
	 * @param sourceEnabled  Field source enabled
	 */
	public TermMetaConfigBean(String spaceKey, boolean ownerEnabled, boolean sourceEnabled) {
		// Values are kept exactly as given, with no check on spaceKey.
		this.spaceKey = spaceKey;
		this.ownerEnabled = ownerEnabled;
		this.sourceEnabled = sourceEnabled;
	}

	public String getSpaceKey() {
		return spaceKey;
	}

	public void setSpaceKey(String spaceKey) {
		this.spaceKey = spaceKey;
	}

	public boolean isOwnerEnabled() {
		return ownerEnabled;
	}

	public void setOwnerEnabled(boolean ownerEnabled) {
		this.ownerEnabled = ownerEnabled;
	}

	public boolean isSourceEnabled() {
		return sourceEnabled;
	}

	public void setSourceEnabled(boolean sourceEnabled) {
		this.sourceEnabled = sourceEnabled;
	}
}
