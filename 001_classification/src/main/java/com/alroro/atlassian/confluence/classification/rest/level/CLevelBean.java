package com.alroro.atlassian.confluence.classification.rest.level;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * JAXB-bound transfer object for a global classification level, and the JSON body of the level
 * create and update requests.
 */
@XmlRootElement
public class CLevelBean implements Serializable {

	/**
	 * Boxed; callers building a new level pass 0, and the store fills in the generated id.
	 */
	@XmlElement(name = "id")
	private Integer id;

	@XmlElement(name = "name")
	private String name;

	@XmlElement(name = "description")
	private String description;
	
	@XmlElement(name = "colorText")
	private String colorText;
	
	@XmlElement(name = "colorBg")
	private String colorBg;
	
	/**
	 * Null when the bean was built without a preview.
	 */
	@XmlElement(name = "preview")
	private LevelPreviewBean preview;

	/**
	 * No-argument constructor required by JAXB.
	 */
	public CLevelBean() {
	}

	/**
	 * The level data alone; preview stays null. Preview has no getter or setter, so only JAXB
	 * reads or fills it.
	 */
	public CLevelBean(Integer id, String name, String description, String colorText, String colorBg) {
		super();
		this.id = id;
		this.name = name;
		this.description = description;
		this.colorText = colorText;
		this.colorBg = colorBg;
	}

	/**
	 * Delegates to the five-argument constructor so both set the same fields; only this one sets
	 * preview.
	 */
	public CLevelBean(Integer id, String name, String description, String colorText, String colorBg,
			LevelPreviewBean preview) {
		this(id, name, description, colorText, colorBg);
		this.preview = preview;
	}

	/**
	 * Boxed, so a request body without an id reads as null rather than 0.
	 */
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getColorText() {
		return colorText;
	}

	public void setColorText(String colorText) {
		this.colorText = colorText;
	}

	public String getColorBg() {
		return colorBg;
	}

	public void setColorBg(String colorBg) {
		this.colorBg = colorBg;
	}

}
