// Stand-in for the Confluence host API (not the product): written from the call sites of the two parts.
package com.atlassian.upm.api.license.entity;

/** Why an installed licence is not valid. */
public enum LicenseError {
    /**
     * Only EXPIRED here; the library's enum has further errors.
     */
    EXPIRED
}
