// Stand-in for the host's API: a migrated space.
package com.atlassian.migration.app.tracker.container;

public class ConfluenceSpaceContainerV1 {
    private final String key;

    public ConfluenceSpaceContainerV1(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
