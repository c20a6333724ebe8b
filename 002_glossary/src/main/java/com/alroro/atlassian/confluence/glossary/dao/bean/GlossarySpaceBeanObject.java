/*
 * A serializable holder for one space's glossary display settings: a space key, switches for the
 * highlight and term-creation features, two highlight colour strings, and three flags for
 * highlight behaviour. The constructor sets all eight fields in one call, and each field has a
 * plain getter and setter, so an instance can be built whole and then changed field by field. No
 * value is checked, defaulted or derived.
 */
package com.alroro.atlassian.confluence.glossary.dao.bean;

import java.io.Serializable;

/**
 * The Glossary Space configuration.
 */
public class GlossarySpaceBeanObject implements Serializable {

	/**
	 * Identifies which space these settings belong to; it is stored exactly as given.
	 */
	private String spaceKey;
	private boolean highlightFeature;
	private boolean termCreationtFeature;
	private String highlightBgColor;
	private String highlightColor;

	private boolean autoHighlight;
	private boolean highlightCase;
	/**
	 * Read and written only through ishAutoHover and sethAutoHover below.
	 */
	private boolean hAutoHover;

	/**
	 * Arguments map one-to-one to the fields in declaration order. Six of the eight are booleans,
	 * so two swapped positions still compile.
	 */
	public GlossarySpaceBeanObject(String spaceKey, boolean highlightFeature, boolean termCreationtFeature,
			String highlightBgColor, String highlightColor, boolean autoHighlight, boolean highlightCase,
			boolean hAutoHover) {
		super();
		this.spaceKey = spaceKey;
		this.highlightFeature = highlightFeature;
		this.termCreationtFeature = termCreationtFeature;
		this.highlightBgColor = highlightBgColor;
		this.highlightColor = highlightColor;

		this.autoHighlight = autoHighlight;
		this.highlightCase = highlightCase;
		this.hAutoHover = hAutoHover;
	}

	public String getSpaceKey() {
		return spaceKey;
	}

	public void setSpaceKey(String spaceKey) {
		this.spaceKey = spaceKey;
	}

	public boolean isHighlightFeature() {
		return highlightFeature;
	}

	public void setHighlightFeature(boolean highlightFeature) {
		this.highlightFeature = highlightFeature;
	}

	public boolean isTermCreationtFeature() {
		return termCreationtFeature;
	}

	public void setTermCreationtFeature(boolean termCreationtFeature) {
		this.termCreationtFeature = termCreationtFeature;
	}

	public String getHighlightBgColor() {
		return highlightBgColor;
	}

	public void setHighlightBgColor(String highlightBgColor) {
		this.highlightBgColor = highlightBgColor;
	}

	public String getHighlightColor() {
		return highlightColor;
	}

	public void setHighlightColor(String highlightColor) {
		this.highlightColor = highlightColor;
	}

	public boolean isAutoHighlight() {
		return autoHighlight;
	}

	public void setAutoHighlight(boolean autoHighlight) {
		this.autoHighlight = autoHighlight;
	}

	public boolean isHighlightCase() {
		return highlightCase;
	}

	public void setHighlightCase(boolean highlightCase) {
		this.highlightCase = highlightCase;
	}

	public boolean ishAutoHover() {
		return hAutoHover;
	}

	public void sethAutoHover(boolean hAutoHover) {
		this.hAutoHover = hAutoHover;
	}

}
