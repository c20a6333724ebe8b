// Stand-in for the Confluence host API (not the product): written from the call sites of the two parts.
package com.atlassian.activeobjects.spi;

import com.atlassian.tenancy.api.Tenant;

/** Reports the type of the database behind the (single) tenant. */
public class TenantAwareDataSourceProvider {
    private final DatabaseType databaseType;

    public TenantAwareDataSourceProvider(DatabaseType databaseType) {
        this.databaseType = databaseType;
    }

    public DatabaseType getDatabaseType(Tenant tenant) {
        return databaseType;
    }
}
