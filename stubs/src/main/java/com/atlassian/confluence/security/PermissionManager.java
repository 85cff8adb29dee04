// Stand-in for the host's API: the permission service. A null user is the anonymous user.
package com.atlassian.confluence.security;

import com.atlassian.confluence.user.ConfluenceUser;

public interface PermissionManager {
    /** target is a page (VIEW, EDIT) or a space (ADMINISTER). */
    boolean hasPermission(ConfluenceUser user, Permission permission, Object target);

    boolean isSystemAdministrator(ConfluenceUser user);

    boolean isConfluenceAdministrator(ConfluenceUser user);
}
