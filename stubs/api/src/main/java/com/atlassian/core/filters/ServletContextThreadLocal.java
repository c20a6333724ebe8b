// Stand-in for the Confluence host API (not the product): written from the call sites of the two parts.
package com.atlassian.core.filters;

import javax.servlet.http.HttpServletRequest;

/** The HTTP request this thread serves. */
public final class ServletContextThreadLocal {
    private static final ThreadLocal<HttpServletRequest> REQUEST = new ThreadLocal<>();

    private ServletContextThreadLocal() {
    }

    public static void setRequest(HttpServletRequest request) {
        if (request == null) {
            REQUEST.remove();
        } else {
            REQUEST.set(request);
        }
    }

    public static HttpServletRequest getRequest() {
        return REQUEST.get();
    }
}
