package com.alroro.atlassian.confluence.glossary.dao;

import java.util.List;

/**
 * A where clause under construction and the values bound to its "?" placeholders, in order.
 * The getters hand out the very builder and list, so callers append further conditions and
 * their values in place.
 */
public class QueryTermEntity {

	private final StringBuilder clause;
	private final List<Object> params;

	/**
	 * Keeps the given builder and list rather than copies, so the caller's references see what is
	 * appended.
	 */
	public QueryTermEntity(StringBuilder clause, List<Object> params) {
		this.clause = clause;
		this.params = params;
	}

	public StringBuilder getClause() {
		return clause;
	}

	public List<Object> getParams() {
		return params;
	}
}
