// Stand-in host service: PermissionManager from the site's admin flags and the spaces' admin/edit/view groups.
package com.atlassian.host;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.user.ConfluenceUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SitePermissionManager implements PermissionManager {

    private final MemoryUserManager users;
    private final MemorySpaceManager spaces;

    public SitePermissionManager(MemoryUserManager users, MemorySpaceManager spaces) {
        this.users = users;
        this.spaces = spaces;
    }

    /** VIEW and EDIT are asked of a page (or draft), ADMINISTER of a space; the right is that of the target's space. */
    @Override
    public boolean hasPermission(ConfluenceUser user, Permission permission, Object target) {
        String spaceKey;
        if (target instanceof ContentEntityObject content) {
            spaceKey = content.getSpaceKey();
        } else if (target instanceof Space space) {
            spaceKey = space.getKey();
        } else {
            return false;
        }
        Site.SpaceRules rules = spaces.rules(spaceKey);
        if (rules == null || permission == null) {
            return false;
        }
        Site.User entry = users.entry(user);
        if (entry != null && entry.admin()) {
            return true;
        }
        if (permission == Permission.VIEW && rules.anonymousView()) {
            return true;
        }
        if (entry == null) {
            return false;
        }
        List<String> allowed = new ArrayList<>(rules.adminGroups());
        if (permission != Permission.ADMINISTER) {
            allowed.addAll(rules.editGroups());
        }
        if (permission == Permission.VIEW) {
            allowed.addAll(rules.viewGroups());
        }
        return !Collections.disjoint(allowed, entry.groups());
    }

    @Override
    public boolean isSystemAdministrator(ConfluenceUser user) {
        Site.User entry = users.entry(user);
        return entry != null && entry.admin();
    }

    @Override
    public boolean isConfluenceAdministrator(ConfluenceUser user) {
        // Both admin checks read the same admin flag here, whereas Confluence grants the System
        // Administrator and Confluence Administrator permissions separately.
        return isSystemAdministrator(user);
    }
}
