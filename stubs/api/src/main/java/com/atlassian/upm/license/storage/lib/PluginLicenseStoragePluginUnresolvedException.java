// Stand-in for the Confluence host API (not the product): written from the call sites of the two parts.
package com.atlassian.upm.license.storage.lib;

/** The licence storage could not be reached. */
public class PluginLicenseStoragePluginUnresolvedException extends Exception {
}
