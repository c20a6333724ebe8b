/*
 * Carries a language move request body: either a relative Position, or the URI of the language to
 * place it after.
 */
package com.alroro.atlassian.confluence.glossary.rest.language;

import java.net.URI;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name ="version")
public class GlossaryLanguageMoveBean {
    @XmlElement
    public URI after;
    
    @XmlElement
    public Position position;

    public static enum Position {
        Earlier,
        Later,
        First,
        Last
    }
}
