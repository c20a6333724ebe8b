/*
 * A JAXB-bound set of highlighting and display settings, mostly held as strings, with pageNb as
 * the only numeric field. Field access means JAXB reads the fields directly under each XmlElement
 * name, so unusual accessor names such as gethDisabledSpaces have no effect on element names. The
 * full constructor sets all eighteen fields. The five-argument constructor sets only the two
 * colours, autoHighlight, highlightCase and hAutoHover, leaving the other strings null and pageNb
 * 0.
 */
package com.alroro.atlassian.confluence.glossary.dao;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class TermConfigBean implements Serializable{
	
	@XmlElement(name = "spaceKey")
	private String spaceKey;

	@XmlElement(name = "highlightMethod")
	private String highlightMethod;
	
	@XmlElement(name = "highlightBgColor")
	private String highlightBgColor;

	@XmlElement(name = "highlightColor")
	private String highlightColor;

	/**
	 * autoHighlight, like highlightCase, multiDomains, enableLanguage and hAutoHover, is a string
	 * rather than a boolean. Any meaning is read from its text elsewhere, since no parsing happens
	 * in this class.
	 */
	@XmlElement(name = "autoHighlight")
	private String autoHighlight;
	
	@XmlElement(name = "displayOrder")
	private String displayOrder;
	
	/**
	 * enabledSpaces, grantedGroups, excludedTerms and hDisabledSpaces have plural names but are
	 * single strings. This class does no splitting of them.
	 */
	@XmlElement(name = "enabledSpaces")
	private String enabledSpaces;
	
	@XmlElement(name = "grantedGroups")
	private String grantedGroups;

	@XmlElement(name = "defaultSpace")
	private String defaultSpace;
	
	@XmlElement(name = "highlightCase")
	private String highlightCase;

	@XmlElement(name = "multiDomains")
	private String multiDomains;

	@XmlElement(name = "excludedTerms")
	private String excludedTerms;

    @XmlElement(name = "enableLanguage")
    private String enableLanguage;
    
    /**
     * The XmlElement name fixes the serialized name as hDisabledSpaces, so renaming the field
     * alone would not change the XML.
     */
    @XmlElement(name = "hDisabledSpaces")
    private String hDisabledSpaces;

    /**
     * A primitive int, so pageNb reads 0 when absent from the input or when the short constructor
     * is used.
     */
    @XmlElement(name = "pageNb")
    private int pageNb;
    
    @XmlElement(name = "limitTermContent")
    private String limitTermContent;
    
    @XmlElement(name = "hAutoHover")
    private String hAutoHover;
    
    /**
     * The serialized name keeps this exact spelling, and changing the annotation would change the
     * element name in every marshalled instance.
     */
    @XmlElement(name = "hightFromSpaces")
    private String hightFromSpaces;
    
	/**
	 * For JAXB.
	 */
	public TermConfigBean() {
	}

	/**
	 * The parameter order differs from the field order, with highlightColor passed before
	 * highlightBgColor. Positional callers must therefore follow this signature, not the field
	 * list.
	 */
	public TermConfigBean(String spaceKey, String highlightMethod, String highlightColor, String highlightBgColor,
            String autoHighlight, String displayOrder, String enabledSpaces, String grantedGroups, String defaultSpace,
            String highlightCase, String multiDomains, String excludedTerms, String enableLanguage, String hDisabledSpaces,
            int pageNb, String limitTermContent, String hAutoHover, String hightFromSpaces) {
        this.spaceKey = spaceKey;
        this.highlightMethod = highlightMethod;
        this.highlightBgColor = highlightBgColor;
        this.highlightColor = highlightColor;
        this.autoHighlight = autoHighlight;
        this.displayOrder = displayOrder;
        this.enabledSpaces = enabledSpaces;
        this.grantedGroups = grantedGroups;
        this.defaultSpace = defaultSpace;
        this.highlightCase = highlightCase;
        this.multiDomains = multiDomains;
        this.excludedTerms = excludedTerms;
        this.enableLanguage = enableLanguage;
        this.hDisabledSpaces = hDisabledSpaces;
        this.pageNb = pageNb;
        this.limitTermContent = limitTermContent;
        this.hAutoHover = hAutoHover;
        this.hightFromSpaces = hightFromSpaces;
    }

    /**
     * Here the background colour is the first argument and the text colour the second, the reverse
     * of their order in the full constructor.
     */
    public TermConfigBean(String highlightBgColor, String highlightColor, String autoHighlight,
            String highlightCase, String hAutoHover) {
        this.highlightBgColor = highlightBgColor;
        this.highlightColor = highlightColor;
        this.autoHighlight = autoHighlight;
        this.highlightCase = highlightCase;
        this.hAutoHover = hAutoHover;
    }

    public String getLimitTermContent() {
        return limitTermContent;
    }

    public void setLimitTermContent(String limitTermContent) {
        this.limitTermContent = limitTermContent;
    }

    public int getPageNb() {
        return pageNb;
    }

    public void setPageNb(int pageNb) {
        this.pageNb = pageNb;
    }

	public String getExcludedTerms() {
		return excludedTerms;
	}

	public void setExcludedTerms(String excludedTerms) {
		this.excludedTerms = excludedTerms;
	}

	public String getHighlightCase() {
		return highlightCase;
	}

	public void setHighlightCase(String highlightCase) {
		this.highlightCase = highlightCase;
	}

	public String getSpaceKey() {
		return spaceKey;
	}

	public void setSpaceKey(String spaceKey) {
		this.spaceKey = spaceKey;
	}

	public String getHighlightMethod() {
		return highlightMethod;
	}

	public void setHighlightMethod(String highlightMethod) {
		this.highlightMethod = highlightMethod;
	}

	public String getHighlightColor() {
		return highlightColor;
	}

	public void setHighlightColor(String highlightColor) {
		this.highlightColor = highlightColor;
	}

	public String getHighlightBgColor() {
		return highlightBgColor;
	}

	public void setHighlightBgColor(String highlightBgColor) {
		this.highlightBgColor = highlightBgColor;
	}

	public String getAutoHighlight() {
		return autoHighlight;
	}

	public void setAutoHighlight(String autoHighlight) {
		this.autoHighlight = autoHighlight;
	}

	public String getDisplayOrder() {
		return displayOrder;
	}

	public void setDisplayOrder(String displayOrder) {
		this.displayOrder = displayOrder;
	}

	public String getEnabledSpaces() {
		return enabledSpaces;
	}

	public void setEnabledSpaces(String enabledSpaces) {
		this.enabledSpaces = enabledSpaces;
	}

	public String getGrantedGroups() {
		return grantedGroups;
	}

	public void setGrantedGroups(String grantedGroups) {
		this.grantedGroups = grantedGroups;
	}

	public String getDefaultSpace() {
		return defaultSpace;
	}

	public void setDefaultSpace(String defaultSpace) {
		this.defaultSpace = defaultSpace;
	}

	public String getMultiDomains() {
		return multiDomains;
	}

	public void setMultiDomains(String multiDomains) {
		this.multiDomains = multiDomains;
	}

    public String getEnableLanguage() {
        return enableLanguage;
    }

    public void setEnableLanguage(String enableLanguage) {
        this.enableLanguage = enableLanguage;
    }

    /**
     * Accessor names keep the lower-case h after get and set.
     */
    public String gethDisabledSpaces() {
        return hDisabledSpaces;
    }

    public void sethDisabledSpaces(String hDisabledSpaces) {
        this.hDisabledSpaces = hDisabledSpaces;
    }

    public String gethAutoHover() {
        return hAutoHover;
    }

    public void sethAutoHover(String hAutoHover) {
        this.hAutoHover = hAutoHover;
    }

    public String getHightFromSpaces() {
        return hightFromSpaces;
    }

    public void setHightFromSpaces(String hightFromSpaces) {
        this.hightFromSpaces = hightFromSpaces;
    }
	
}
