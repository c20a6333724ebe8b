// Stand-in for the Confluence host API (not the product): written from the call sites of the two parts.
package com.atlassian.activeobjects.spi;

/** The kinds of database a host can run on; the embedded stand-in database is HSQL. */
public enum DatabaseType {
    HSQL, MYSQL
}
