// Stand-in host service: GroupManager; the groups are every group named by the site's users and spaces.
package com.atlassian.host;

import com.atlassian.user.DefaultGroup;
import com.atlassian.user.Group;
import com.atlassian.user.GroupManager;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class MemoryGroupManager implements GroupManager {

    private final List<Group> groups;

    public MemoryGroupManager(List<Site.User> users, List<Site.SpaceRules> spaces) {
        Set<String> names = new LinkedHashSet<>();
        users.forEach(u -> names.addAll(u.groups()));
        for (Site.SpaceRules s : spaces) {
            names.addAll(s.adminGroups());
            names.addAll(s.editGroups());
            names.addAll(s.viewGroups());
        }
        groups = names.stream().<Group>map(DefaultGroup::new).toList();
    }

    @Override
    public List<Group> getWritableGroups() {
        return groups;
    }
}
