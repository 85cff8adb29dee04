// Stand-in for the host's API: the id of a started long-running task; toString() gives the id.
package com.atlassian.confluence.util.longrunning;

import java.util.Objects;

public class TaskId {
    private final String id;

    public TaskId(String id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TaskId && Objects.equals(id, ((TaskId) o).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    @Override
    public String toString() {
        return id;
    }
}
