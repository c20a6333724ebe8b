/*
 * Space-scoped Confluence action whose execute does no work and always returns the "success"
 * result name.
 */
package com.alroro.atlassian.confluence.glossary.actions.export;

import com.atlassian.confluence.spaces.actions.AbstractSpaceAction;

public class ImportTerms extends AbstractSpaceAction {
	private static final long serialVersionUID = 1L;

	@Override
	public String execute () throws Exception {
		return  "success";

	}
}
