// Stand-in for the host's API: the user of the current thread; null means anonymous.
package com.atlassian.confluence.user;

public final class AuthenticatedUserThreadLocal {
    private static final ThreadLocal<ConfluenceUser> USER = new ThreadLocal<>();

    private AuthenticatedUserThreadLocal() {
    }

    public static ConfluenceUser get() {
        return USER.get();
    }

    /** For the host: sets the current user (null makes the thread anonymous). */
    public static void set(ConfluenceUser user) {
        if (user == null) {
            USER.remove();
        } else {
            USER.set(user);
        }
    }

    public static boolean isAnonymousUser() {
        return get() == null;
    }
}
