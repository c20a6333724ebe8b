package com.alroro.atlassian.confluence.glossary.rest.workflow;

import java.net.URI;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Bean class for moving a status in the list of statuses.
 */
@XmlRootElement(name = "version")
public class StatusMoveBean
{
    /**
     * Link whose last path segment is the id to move after.
     */
    @XmlElement public URI after;
    /**
     * Defines the target <code>position</code>.
     */
    @XmlElement public Position position;
    /**
     * Available positions.
     */
    public static enum Position{Earlier, Later, First, Last}
}
