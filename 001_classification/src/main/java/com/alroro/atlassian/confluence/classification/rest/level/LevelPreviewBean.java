package com.alroro.atlassian.confluence.classification.rest.level;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * What a level's label needs to be drawn: its name in its text colour on its background colour.
 */
@XmlRootElement
public class LevelPreviewBean implements Serializable {

	/**
	 * Boxed like the id of CLevelBean.
	 */
	@XmlElement(name = "id")
	private Integer id;

	@XmlElement(name = "name")
	private String name;
	
	@XmlElement(name = "colorText")
	private String colorText;
	
	@XmlElement(name = "colorBg")
	private String colorBg;

	/**
	 * No-argument constructor required by JAXB.
	 */
	public LevelPreviewBean() {
	}

	/**
	 * The fields match CLevelBean without the description. With no getters, only JAXB reads them.
	 */
	public LevelPreviewBean(Integer id, String name, String colorText, String colorBg) {
		super();
		this.id = id;
		this.name = name;
		this.colorText = colorText;
		this.colorBg = colorBg;
	}

}
