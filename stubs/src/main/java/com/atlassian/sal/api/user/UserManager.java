// Stand-in for the host's API: the user service. A null key is the anonymous user.
package com.atlassian.sal.api.user;

import jakarta.servlet.http.HttpServletRequest;

public interface UserManager {
    /** The current user's key, or null when anonymous. */
    UserKey getRemoteUserKey();

    /** The key of the request's user, or null when anonymous. */
    UserKey getRemoteUserKey(HttpServletRequest request);

    boolean isAdmin(UserKey userKey);

    boolean isUserInGroup(UserKey userKey, String group);
}
