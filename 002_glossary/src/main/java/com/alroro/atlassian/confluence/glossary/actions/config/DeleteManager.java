/*
 * Renders its view without loading any data: execute returns "success" and the class holds no
 * state.
 */
package com.alroro.atlassian.confluence.glossary.actions.config;

import com.atlassian.confluence.spaces.actions.AbstractSpaceAction;

public class DeleteManager extends AbstractSpaceAction {

    private static final long serialVersionUID = 1L;

    public DeleteManager() {
        
    }

    public String execute() throws Exception {
        return "success";
    }
	
}
