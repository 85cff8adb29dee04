// Stand-in for the host's API: the progress a long-running task reports.
package com.atlassian.confluence.util.longrunning;

public class TaskProgress {
    private volatile int percentage;
    private volatile String status;
    private volatile int totalObjects;
    private volatile int currentCount;
    private volatile boolean completedSuccessfully;

    public int getPercentage() {
        return percentage;
    }

    public void setPercentage(int percentage) {
        this.percentage = percentage;
    }

    /** Sets the percentage to current out of total (0 when total is 0). */
    public void setPercentage(int current, int total) {
        this.percentage = total == 0 ? 0 : (int) (current * 100L / total);
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getTotalObjects() {
        return totalObjects;
    }

    public void setTotalObjects(int totalObjects) {
        this.totalObjects = totalObjects;
    }

    public int getCurrentCount() {
        return currentCount;
    }

    public void setCurrentCount(int currentCount) {
        this.currentCount = currentCount;
    }

    public boolean isCompletedSuccessfully() {
        return completedSuccessfully;
    }

    public void setCompletedSuccessfully(boolean completedSuccessfully) {
        this.completedSuccessfully = completedSuccessfully;
    }
}
