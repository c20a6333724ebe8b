// Stand-in for the Confluence host API (not the product): written from the call sites of the two parts.
package com.atlassian.upm.api.license.entity;

import com.atlassian.upm.api.util.Option;

/** An installed plug-in licence. */
public interface PluginLicense {
    /** The reason the licence is not valid; none() for a valid licence. */
    Option<LicenseError> getError();
}
