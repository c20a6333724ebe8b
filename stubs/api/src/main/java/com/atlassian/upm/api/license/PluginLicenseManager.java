// Stand-in for the Confluence host API (not the product): written from the call sites of the two parts.
package com.atlassian.upm.api.license;

import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;

/** The licence of the plug-in; none is installed unless a test sets one. */
public class PluginLicenseManager {
    private volatile PluginLicense license;

    public PluginLicenseManager() {
    }

    /** For tests: installs a licence (null removes it). */
    public void setLicense(PluginLicense license) {
        this.license = license;
    }

    public Option<PluginLicense> getLicense() {
        return Option.some(license);
    }
}
