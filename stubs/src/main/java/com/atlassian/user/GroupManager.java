// Stand-in for the host's API: the group service.
package com.atlassian.user;

import java.util.List;

public interface GroupManager {
    /** The groups users can be added to; never null. */
    List<Group> getWritableGroups();
}
