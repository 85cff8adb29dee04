// Stand-in for the host's API: runs long-running tasks as the given user.
package com.atlassian.confluence.util.longrunning;

import com.atlassian.confluence.user.ConfluenceUser;

public interface LongRunningTaskManager {
    TaskId startLongRunningTask(ConfluenceUser user, ConfluenceAbstractLongRunningTask task);
}
