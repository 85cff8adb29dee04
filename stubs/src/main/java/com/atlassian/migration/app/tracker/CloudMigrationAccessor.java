// Stand-in for the host's API: registers migration listeners and gives them the migration gateway.
// Spring creates instances inside the plugin, so the listeners and the gateway are shared (static).
package com.atlassian.migration.app.tracker;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CloudMigrationAccessor {
    private static final List<CloudMigrationListenerV1> LISTENERS = new CopyOnWriteArrayList<>();
    private static volatile BoundCloudMigrationGateway gateway;

    public CloudMigrationAccessor() {
    }

    public void registerListener(CloudMigrationListenerV1 listener) {
        LISTENERS.add(listener);
    }

    public void deregisterListener(CloudMigrationListenerV1 listener) {
        LISTENERS.remove(listener);
    }

    public BoundCloudMigrationGateway getCloudMigrationGateway() {
        return gateway;
    }

    /** For the host: the listeners registered now. */
    public static List<CloudMigrationListenerV1> getRegisteredListeners() {
        return List.copyOf(LISTENERS);
    }

    /** For the host: the gateway getCloudMigrationGateway() returns. */
    public static void setCloudMigrationGateway(BoundCloudMigrationGateway cloudMigrationGateway) {
        gateway = cloudMigrationGateway;
    }
}
