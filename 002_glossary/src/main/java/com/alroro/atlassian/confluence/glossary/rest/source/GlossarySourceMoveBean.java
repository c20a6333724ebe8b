package com.alroro.atlassian.confluence.glossary.rest.source;

import java.net.URI;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Bean for moving sources
 *
 *
 */
@XmlRootElement(name="version")
public class GlossarySourceMoveBean
{
    /**
     * Earlier and Later shift one step from the current position, while First and Last go to
     * either end.
     */
    public static enum Position {Earlier, Later, First, Last}

    /**
     * URI of the source which this one should be placed after. If present, {@link #position} should be absent.
     */
    @XmlElement
    public URI after;

    /**
     * Position this source should be moved, relative to its current position. If present, {@link #after}
     * should be absent.
     */
    @XmlElement
    public Position position;
}
