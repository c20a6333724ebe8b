// Stand-in for the Confluence host API (not the product): written from the call sites of the two parts.
package com.atlassian.sal.api.transaction;

/** Work that runs inside one database transaction. */
public interface TransactionCallback<T> {
    T doInTransaction();
}
