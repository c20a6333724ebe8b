package com.alroro.atlassian.confluence.glossary.rest.workflow;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * JAXB-bound workflow status. Accepted statuses form the workflow in pos order; a status that is
 * not accepted rejects the term. count is the number of terms, set only by the statistics queries.
 */
@XmlRootElement
public class StatusBean implements Serializable {

	/**
	 * Primitive long, so a new status is 0 until setId gives it the stored id.
	 */
	@XmlElement(name = "id")
	private long id;
	@XmlElement(name = "pos")
	private int pos;
	@XmlElement(name = "name")
	private String name;
	@XmlElement(name = "description")
	private String description;
	@XmlElement(name = "color")
	private String color;
	/**
	 * Primitive, so a body without accepted yields false, which makes a rejecting status.
	 */
	@XmlElement(name = "accepted")
	private boolean accepted;
	@XmlElement(name = "count")
	private int count;

	/**
	 * For JSON bodies.
	 */
	public StatusBean() {
	}

	/**
	 * A new status, before it is stored.
	 */
	public StatusBean(String name, String description, String color, boolean accepted) {
		// id and pos stay 0 until the status is stored.
		this.name = name;
		this.description = description;
		this.color = color;
		this.accepted = accepted;
	}

	/**
	 * The full stored form; count stays 0.
	 */
	public StatusBean(long id, int pos, String name, String description, String color, boolean accepted) {
		this.id = id;
		this.pos = pos;
		this.name = name;
		this.description = description;
		this.color = color;
		this.accepted = accepted;
	}

	/**
	 * A status with its number of terms, for the statistics.
	 */
	public StatusBean(long id, String name, String description, String color, int count) {
		// Statistics form. pos is left at 0 and accepted at false, so neither may be read as
		// workflow order or acceptance.
		this.id = id;
		this.name = name;
		this.description = description;
		this.color = color;
		this.count = count;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getPos() {
		return pos;
	}

	public void setPos(int pos) {
		this.pos = pos;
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

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public boolean isAccepted() {
		return accepted;
	}

	public void setAccepted(boolean accepted) {
		this.accepted = accepted;
	}

	public int getCount() {
		return count;
	}
}
