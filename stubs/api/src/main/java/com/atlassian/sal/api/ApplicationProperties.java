// Stand-in for the Confluence host API (not the product): written from the call sites of the two parts.
package com.atlassian.sal.api;

/** Facts about the running host. */
public class ApplicationProperties {
    private final String buildNumber;

    public ApplicationProperties(String buildNumber) {
        this.buildNumber = buildNumber;
    }

    public String getBuildNumber() {
        return buildNumber;
    }
}
