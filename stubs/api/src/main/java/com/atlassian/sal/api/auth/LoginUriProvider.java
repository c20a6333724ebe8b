// Stand-in for the Confluence host API (not the product): written from the call sites of the two parts.
package com.atlassian.sal.api.auth;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Builds the address of the host's login page, which sends the user back afterwards. */
public class LoginUriProvider {
    public LoginUriProvider() {
    }

    public URI getLoginUri(URI returnUri) {
        return URI.create("/login.action?os_destination="
                + URLEncoder.encode(String.valueOf(returnUri), StandardCharsets.UTF_8));
    }
}
