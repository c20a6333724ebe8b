/*
 * Shows a web item only when the plugin license store holds a license whose error is undefined.
 */
package com.alroro.atlassian.confluence.glossary.conditions;

import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;
import com.atlassian.confluence.plugin.descriptor.web.conditions.BaseConfluenceCondition;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.license.storage.lib.PluginLicenseStoragePluginUnresolvedException;
import com.atlassian.upm.license.storage.lib.ThirdPartyPluginLicenseStorageManager;

public class CheckLicense extends BaseConfluenceCondition {

  private final ThirdPartyPluginLicenseStorageManager licenseManager;

  public CheckLicense(
      ThirdPartyPluginLicenseStorageManager licenseManager) {
    this.licenseManager = licenseManager;
  }


  @Override
  protected boolean shouldDisplay(WebInterfaceContext webInterfaceContext) {
      try {
	      // No stored license, a license with an error, or an unresolved license storage plugin
	      // each hide the item.
	      if (!licenseManager.getLicense().isDefined()) {
	          return false;
	        }
	      // getLicense is called again here, and its value is taken only after the isDefined check
	      // above has passed.
	      final PluginLicense pluginLicense = licenseManager.getLicense().get();

	      if (!pluginLicense.getError().isDefined()) {
	          return true;
	        }
      } catch (PluginLicenseStoragePluginUnresolvedException e) {
          return false;
        }	
    return false;
  }
}
