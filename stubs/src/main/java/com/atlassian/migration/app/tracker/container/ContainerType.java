// Stand-in for the host's API: the kind of a migration container.
package com.atlassian.migration.app.tracker.container;

public enum ContainerType {
    ConfluenceSpace
}
