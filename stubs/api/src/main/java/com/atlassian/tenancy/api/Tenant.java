// Stand-in for the Confluence host API (not the product): written from the call sites of the two parts.
package com.atlassian.tenancy.api;

/** A tenant of the host (marker). */
public interface Tenant {
}
