/*
 * Holds one space's classification summary as a Serializable JAXB root element: its key, a status
 * text, a count of unclassified items and a button flag. Because access is by field, the four
 * annotated fields set the element names and are bound directly, whatever the accessor methods are
 * called.
 */
package com.alroro.atlassian.confluence.classification.dao;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class SpaceStatsBean implements Serializable {
    
    @XmlElement(name = "spaceKey")
    private String spaceKey;
    
    @XmlElement(name = "classifiedStatus")
    private String classifiedStatus;
    
    @XmlElement(name = "numberUnclassified")
    private int numberUnclassified;
    
    @XmlElement(name = "btnLink")
    private boolean btnLink;
    
    
    /**
     * JAXB needs a constructor with no arguments to create instances when unmarshalling. The
     * fields start as null, 0 and false until they are set.
     */
    public SpaceStatsBean() {
        // Default constructor
    }
    
    /**
     * Copies the four values exactly as given, with no checks, so a null string stays null.
     */
    public SpaceStatsBean(String spaceKey, String classifiedStatus, int numberUnclassified, boolean btnLink) {
        this.spaceKey = spaceKey;
        this.classifiedStatus = classifiedStatus;
        this.numberUnclassified = numberUnclassified;
        this.btnLink = btnLink;
    }
    
    // Getter and setter methods
    public String getSpaceKey() {
        return spaceKey;
    }

    public void setSpaceKey(String spaceKey) {
        this.spaceKey = spaceKey;
    }

    public String getClassifiedStatus() {
        return classifiedStatus;
    }

    public void setClassifiedStatus(String classifiedStatus) {
        this.classifiedStatus = classifiedStatus;
    }

    public int getNumberUnclassified() {
        return numberUnclassified;
    }

    public void setNumberUnclassified(int numberUnclassified) {
        this.numberUnclassified = numberUnclassified;
    }
    
    /**
     * This is a boolean getter named get rather than is; the fields, not the getters, are bound.
     */
    public boolean getBtnLink() {
        return btnLink;
    }

    public void setBtnLink(boolean btnLink) {
        this.btnLink = btnLink;
    }
}
