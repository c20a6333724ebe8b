// Stand-in for the Confluence host API (not the product): written from the call sites of the two parts.
package com.atlassian.upm.license.storage.lib;

import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;

/** The licence of the plug-in as kept by the licence storage; none unless a test sets one. */
public class ThirdPartyPluginLicenseStorageManager {
    private volatile PluginLicense license;

    public ThirdPartyPluginLicenseStorageManager() {
    }

    /** For tests: installs a licence (null removes it). */
    public void setLicense(PluginLicense license) {
        this.license = license;
    }

    public Option<PluginLicense> getLicense() throws PluginLicenseStoragePluginUnresolvedException {
        return Option.some(license);
    }
}
