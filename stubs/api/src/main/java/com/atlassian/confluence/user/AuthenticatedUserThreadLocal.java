// Stand-in for the Confluence host API (not the product): written from the call sites of the two parts.
package com.atlassian.confluence.user;

/** The user of the request this thread serves; null means anonymous. */
public final class AuthenticatedUserThreadLocal {
    private static final ThreadLocal<ConfluenceUser> CURRENT = new ThreadLocal<>();

    private AuthenticatedUserThreadLocal() {
    }

    public static void set(ConfluenceUser user) {
        if (user == null) {
            CURRENT.remove();
        } else {
            CURRENT.set(user);
        }
    }

    public static ConfluenceUser get() {
        return CURRENT.get();
    }

    public static String getUsername() {
        ConfluenceUser user = CURRENT.get();
        return user == null ? null : user.getName();
    }

    public static boolean isAnonymousUser() {
        return CURRENT.get() == null;
    }
}
