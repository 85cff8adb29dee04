// Stand-in host service: UserManager over the site's users; the current user comes from AuthenticatedUserThreadLocal.
package com.atlassian.host;

import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.ConfluenceUserImpl;
import com.atlassian.sal.api.user.UserKey;
import com.atlassian.sal.api.user.UserManager;

import jakarta.servlet.http.HttpServletRequest;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MemoryUserManager implements UserManager {

    private final Map<String, Site.User> users = new LinkedHashMap<>();

    public MemoryUserManager(List<Site.User> users) {
        users.forEach(u -> this.users.put(u.name(), u));
    }

    @Override
    public UserKey getRemoteUserKey() {
        ConfluenceUser user = AuthenticatedUserThreadLocal.get();
        return user == null ? null : new UserKey(user.getName());
    }

    /** The host sets the request's user on the request thread, so this is the same as getRemoteUserKey(). */
    @Override
    public UserKey getRemoteUserKey(HttpServletRequest request) {
        return getRemoteUserKey();
    }

    @Override
    public boolean isAdmin(UserKey userKey) {
        Site.User user = userKey == null ? null : users.get(userKey.getValue());
        return user != null && user.admin();
    }

    @Override
    public boolean isUserInGroup(UserKey userKey, String group) {
        Site.User user = userKey == null ? null : users.get(userKey.getValue());
        return user != null && user.groups().contains(group);
    }

    /** The user with that name and password, or null. */
    public ConfluenceUser login(String name, String password) {
        Site.User user = name == null ? null : users.get(name);
        return user != null && user.password().equals(password) ? new ConfluenceUserImpl(name) : null;
    }

    /** The user with that name, or null. */
    public ConfluenceUser getUserByName(String name) {
        return name != null && users.containsKey(name) ? new ConfluenceUserImpl(name) : null;
    }

    /** The site entry of a user (groups, admin flag), or null for null or an unknown user. */
    Site.User entry(ConfluenceUser user) {
        return user == null ? null : users.get(user.getName());
    }
}
