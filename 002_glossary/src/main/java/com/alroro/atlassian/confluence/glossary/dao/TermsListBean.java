/*
 * Pairs a count named total with a list of full term display beans, serialized as the total and
 * terms elements.
 */
package com.alroro.atlassian.confluence.glossary.dao;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class TermsListBean implements Serializable {

	@XmlElement(name = "total")
	private int total;
	@XmlElement(name = "terms")
	private List<TermFullDisplayBean> terms;

	/**
	 * Term List Bean constructor
	 * 
	 * @param total     Number total of terms
	 * @param terms     All terms information
	 */
	public TermsListBean(int total, List<TermFullDisplayBean> terms) {
		// total is stored as given and not derived from terms, so it can differ from terms.size().
		this.total = total;
		this.terms = terms;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public List<TermFullDisplayBean> getTerms() {
		return terms;
	}

	public void setTerms(List<TermFullDisplayBean> terms) {
		this.terms = terms;
	}
}
