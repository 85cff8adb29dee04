// Stand-in for the host's API: base class of a task that LongRunningTaskManager runs.
package com.atlassian.confluence.util.longrunning;

public abstract class ConfluenceAbstractLongRunningTask implements Runnable {
    protected TaskProgress progress;

    protected ConfluenceAbstractLongRunningTask() {
    }

    public abstract String getName();

    protected abstract void runInternal();

    /** The entry point the manager calls: creates the progress, then runs the task. */
    @Override
    public void run() {
        progress = new TaskProgress();
        runInternal();
    }

    /** For the host: the progress of the last run, or null before it. */
    public TaskProgress getProgress() {
        return progress;
    }
}
