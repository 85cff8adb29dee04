// Stand-in for the host's API: base class of a space administration action.
package com.atlassian.confluence.spaces.actions;

import jakarta.servlet.http.HttpServletRequest;

public class SpaceAdminAction {
    private static final ThreadLocal<HttpServletRequest> ACTIVE_REQUEST = new ThreadLocal<>();

    public SpaceAdminAction() {
    }

    /** For the host: the request being served on this thread (null clears it). */
    public static void setActiveRequest(HttpServletRequest request) {
        if (request == null) {
            ACTIVE_REQUEST.remove();
        } else {
            ACTIVE_REQUEST.set(request);
        }
    }

    public HttpServletRequest getActiveRequest() {
        return ACTIVE_REQUEST.get();
    }
}
