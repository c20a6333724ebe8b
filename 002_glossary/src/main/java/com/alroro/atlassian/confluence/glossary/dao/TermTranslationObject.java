package com.alroro.atlassian.confluence.glossary.dao;

import com.alroro.atlassian.confluence.glossary.rest.workflow.StatusBean;

import java.io.Serializable;

/**
 * A term offered or shown as a translation. The short form (id, name, page id) fills the
 * translation picker; the full one adds the page link, the language name and the status for
 * the translations macro. Two objects are equal when they stand for the same term id.
 */
public class TermTranslationObject implements Serializable {

	private final int id;
	private final String name;
	private String link;
	private String language;
	private StatusBean status;
	private final long pageId;

	/**
	 * The short form. Link, language and status stay null.
	 */
	public TermTranslationObject(int id, String name, long pageId) {
		this.id = id;
		this.name = name;
		this.pageId = pageId;
	}

	public TermTranslationObject(int id, String name, String link, String language, StatusBean status, long pageId) {
		this(id, name, pageId);
		this.link = link;
		this.language = language;
		this.status = status;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getLink() {
		return link;
	}

	public String getLanguage() {
		return language;
	}

	public StatusBean getStatus() {
		return status;
	}

	public long getPageId() {
		return pageId;
	}

	@Override
	public boolean equals(Object other) {
		// Only the id counts, so two objects with the same id but different names or status are
		// equal.
		return other instanceof TermTranslationObject && ((TermTranslationObject) other).id == id;
	}

	@Override
	public int hashCode() {
		// The id itself serves as the hash, consistent with equals.
		return id;
	}
}
