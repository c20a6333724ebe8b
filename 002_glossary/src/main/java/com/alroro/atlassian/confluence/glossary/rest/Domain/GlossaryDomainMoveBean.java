/*
 * Carries a request to move a domain. The resource uses position when it is set, otherwise the
 * self link in after.
 */
package com.alroro.atlassian.confluence.glossary.rest.Domain;

import java.net.URI;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="version")
public class GlossaryDomainMoveBean {

	public enum Position {
		Earlier,
		Later,
		First,
		Last
	}

    @XmlElement
    public URI after;
    
    @XmlElement
    public Position position;
}
