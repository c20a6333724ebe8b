package com.alroro.atlassian.confluence.classification.rest.level;

import java.net.URI;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Bean class for moving a level in the list of levels.
 */
@XmlRootElement(name = "version")
public class CLevelMoveBean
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
