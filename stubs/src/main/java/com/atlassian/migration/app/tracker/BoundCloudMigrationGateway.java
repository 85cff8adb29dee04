// Stand-in for the host's API: what a migration listener can read and write during a migration.
package com.atlassian.migration.app.tracker;

import com.atlassian.migration.app.tracker.container.ContainerType;

import java.io.IOException;
import java.io.OutputStream;

public interface BoundCloudMigrationGateway {
    PaginatedContainers getPaginatedContainers(String transferId, ContainerType type, int pageSize);

    /** A stream for the app data; close() finishes the upload. */
    OutputStream createAppData(String transferId, String label) throws IOException;
}
