package com.alroro.atlassian.confluence.glossary.actions;

import com.atlassian.confluence.spaces.actions.AbstractSpaceAction;

/**
 * Management of Display All Terms Enabled for a space
 * 
 */
public class GetTerms extends AbstractSpaceAction {
    private static final long serialVersionUID = 1L;

    /**
     * Loads nothing; the view gets no data from this action.
     */
    public String execute() throws Exception {
        return SUCCESS;
    }
}
