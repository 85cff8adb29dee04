// Stand-in host service: LongRunningTaskManager running each task on a new thread as the given user.
package com.atlassian.host;

import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.util.longrunning.ConfluenceAbstractLongRunningTask;
import com.atlassian.confluence.util.longrunning.LongRunningTaskManager;
import com.atlassian.confluence.util.longrunning.TaskId;

import java.util.UUID;

public class ThreadLongRunningTaskManager implements LongRunningTaskManager {

    @Override
    public TaskId startLongRunningTask(ConfluenceUser user, ConfluenceAbstractLongRunningTask task) {
        TaskId id = new TaskId(UUID.randomUUID().toString());
        Thread thread = new Thread(() -> {
            AuthenticatedUserThreadLocal.set(user);
            try {
                task.run();
            } finally {
                AuthenticatedUserThreadLocal.set(null);
            }
        }, "long-running-task-" + id);
        thread.setDaemon(true);
        thread.start();
        // No record of the task or its id is kept, unlike Confluence, whose manager can return a
        // running task by its id.
        return id;
    }
}
