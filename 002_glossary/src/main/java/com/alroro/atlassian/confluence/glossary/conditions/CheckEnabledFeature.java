/*
 * Decides whether a glossary web item is shown. Outside a space it always shows. Inside a space it
 * needs two things: the space's config must not be marked "disabled", and the current user must
 * pass the group check from the settings under the fixed global key. With no global config or no
 * granted groups listed, every user passes.
 */
package com.alroro.atlassian.confluence.glossary.conditions;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;
import com.atlassian.confluence.plugin.descriptor.web.conditions.BaseConfluenceCondition;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.core.util.StringUtils;
import com.alroro.atlassian.confluence.glossary.dao.TermConfigBean;
import com.alroro.atlassian.confluence.glossary.dao.TermConfigStore;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CheckEnabledFeature extends BaseConfluenceCondition {
	private final ActiveObjects ao;
	private final UserAccessor userAccessor;

	private static final Logger log = LoggerFactory.getLogger(CheckEnabledFeature.class);
	
	public CheckEnabledFeature(ActiveObjects ao, UserAccessor userAccessor) {
		this.ao = ao;
		this.userAccessor = userAccessor;
	} 

	public boolean shouldDisplay(WebInterfaceContext context) {
		Space currentSpace = context.getSpace();
		if (currentSpace != null) {
			boolean enabledSpace = true;
			boolean hasPermission = false;
			String glossaryGrantedGroups = "";
			TermConfigBean configBean = TermConfigStore.getTermConfigBySpaceKey(ao, "WGLOSSARYGLOBAL8CONFIG");

			TermConfigBean currentSpaceConfigBean = TermConfigStore.getTermConfigBySpaceKey(ao, currentSpace.getKey());
			// Only the exact string "disabled" hides the item; a missing config row or any other
			// value leaves the space enabled.
			if (currentSpaceConfigBean != null && currentSpaceConfigBean.getEnabledSpaces() != null && !currentSpaceConfigBean.getEnabledSpaces().isEmpty() && currentSpaceConfigBean.getEnabledSpaces().equals("disabled")) 
			{
				enabledSpace = false;
			}
			
			// check granted user groups
			if (configBean != null) { 
				String username = AuthenticatedUserThreadLocal.getUsername();
				if (configBean.getGrantedGroups() != null && !configBean.getGrantedGroups().isEmpty() ) {
					glossaryGrantedGroups = configBean.getGrantedGroups();
					// A stored list may start with a comma. For example, ",editors,admins" becomes
					// "editors,admins" before splitting, and each name is then trimmed.
					if (glossaryGrantedGroups.charAt(0) == ',') {
						glossaryGrantedGroups = glossaryGrantedGroups.substring(1);
					}
					List<String> listGrantedGroups = Arrays.asList(StringUtils.splitCommaSeparatedString(glossaryGrantedGroups));
					listGrantedGroups.replaceAll(String::trim);
					if (!listGrantedGroups.isEmpty()) {
						for (String groupName : listGrantedGroups) {
							// Empty names are skipped, and the first group the user belongs to
							// grants access. If none match, hasPermission stays false.
							if(groupName != null && !groupName.isEmpty())
							{
								if(userAccessor.hasMembership(groupName, username)) {
									hasPermission = true;
									break;
								}
							}
						}
					} else {
						hasPermission = true;
					}
				} else {
					hasPermission = true;
				}
			} else {
				hasPermission = true;
			}
			return (enabledSpace && hasPermission);
		} else {
			return true;
		}
	}



}
