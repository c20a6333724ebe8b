// Stand-in for the Confluence host API (not the product): written from the call sites of the two parts.
package com.atlassian.tenancy.api;

import java.util.Collections;
import java.util.List;

/** The host has exactly one tenant. */
public class TenantAccessor {
    private final List<Tenant> tenants = Collections.singletonList(new Tenant() {});

    public TenantAccessor() {
    }

    public Iterable<Tenant> getAvailableTenants() {
        return tenants;
    }
}
