/*
 * Confluence web condition that shows its item only when the plugin license manager reports a
 * license with no error attached; any exception thrown while checking hides the item.
 */
package com.alroro.atlassian.confluence.classification.conditions;

import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;
import com.atlassian.confluence.plugin.descriptor.web.conditions.BaseConfluenceCondition;
import com.atlassian.upm.api.license.PluginLicenseManager;

public class CheckLicense extends BaseConfluenceCondition {
    private final PluginLicenseManager pluginLicenseManager;

    public CheckLicense(PluginLicenseManager pluginLicenseManager){
        this.pluginLicenseManager = pluginLicenseManager;
    }

    @Override
    public boolean shouldDisplay(WebInterfaceContext webInterfaceContext) {
        // Starts false, so the item stays hidden unless the check below finishes and finds an
        // error-free license.
        boolean licensed = false;
        try {
            // Check for a valid plugin license
            if (pluginLicenseManager.getLicense().isDefined() && !pluginLicenseManager.getLicense().get().getError().isDefined()) {
                licensed = true;
            }
        } catch (Exception ex) {
            // Any failure is treated as unlicensed
        }
        return licensed;
    }
}
