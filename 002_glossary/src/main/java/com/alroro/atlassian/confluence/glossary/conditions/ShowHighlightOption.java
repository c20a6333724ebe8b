/*
 * Hides the highlight option when the space's config row has hDisabledSpaces set to exactly
 * "disabled". It shows the option otherwise, including when that value is null.
 */
package com.alroro.atlassian.confluence.glossary.conditions;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;
import com.atlassian.confluence.plugin.descriptor.web.conditions.BaseConfluenceCondition;
import com.atlassian.confluence.spaces.Space;
import com.alroro.atlassian.confluence.glossary.dao.TermConfigBean;
import com.alroro.atlassian.confluence.glossary.dao.TermConfigStore;

public class ShowHighlightOption extends BaseConfluenceCondition {

	private final ActiveObjects ao;
	
    public ShowHighlightOption(ActiveObjects ao) {
        this.ao = ao;
       
    }

    public boolean shouldDisplay(WebInterfaceContext context) {

		// Expects a space in the context and a stored config row for it; neither is checked for
		// null here.
		Space currentSpace = context.getSpace();
		TermConfigBean termConfigBean = TermConfigStore.getTermConfigBySpaceKey(ao, currentSpace.getKey());

		if (termConfigBean.gethDisabledSpaces() != null && termConfigBean.gethDisabledSpaces().equals("disabled")) {
			return false;
		} else {
			return true;
		}
    }
}
