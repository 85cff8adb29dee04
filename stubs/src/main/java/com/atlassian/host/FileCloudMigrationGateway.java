// Stand-in host service: the cloud migration gateway; lists the spaces of a started migration and writes app data to files.
package com.atlassian.host;

import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.migration.app.tracker.BoundCloudMigrationGateway;
import com.atlassian.migration.app.tracker.PaginatedContainers;
import com.atlassian.migration.app.tracker.container.ConfluenceSpaceContainerV1;
import com.atlassian.migration.app.tracker.container.ContainerType;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

public class FileCloudMigrationGateway implements BoundCloudMigrationGateway {

    private final Path folder;
    private final SpaceManager spaceManager;
    private final Map<String, List<String>> spaceKeysByTransfer = new ConcurrentHashMap<>();

    public FileCloudMigrationGateway(Path folder, SpaceManager spaceManager) {
        this.folder = folder;
        this.spaceManager = spaceManager;
    }

    /** Records the spaces of a new migration; unknown space keys are refused. */
    public void startMigration(String transferId, List<String> spaceKeys) {
        for (String key : spaceKeys) {
            if (spaceManager.getSpace(key) == null) {
                throw new IllegalArgumentException("No space with key " + key);
            }
        }
        spaceKeysByTransfer.put(transferId, List.copyOf(spaceKeys));
    }

    @Override
    public PaginatedContainers getPaginatedContainers(String transferId, ContainerType type, int pageSize) {
        List<String> keys = spaceKeysByTransfer.get(transferId);
        if (keys == null) {
            throw new IllegalArgumentException("No migration " + transferId);
        }
        if (pageSize < 1) {
            throw new IllegalArgumentException("Page size must be positive: " + pageSize);
        }
        List<List<ConfluenceSpaceContainerV1>> pages = new ArrayList<>();
        if (type == ContainerType.ConfluenceSpace) {
            for (int i = 0; i < keys.size(); i += pageSize) {
                pages.add(keys.subList(i, Math.min(i + pageSize, keys.size())).stream()
                        .map(ConfluenceSpaceContainerV1::new).toList());
            }
        }
        return new PaginatedContainers(pages);
    }

    @Override
    public OutputStream createAppData(String transferId, String label) throws IOException {
        if (!spaceKeysByTransfer.containsKey(transferId)) {
            throw new IOException("No migration " + transferId);
        }
        Files.createDirectories(folder);
        // App data goes to a local file named transferId-label.json under the folder instead of
        // being uploaded to the cloud. A second call with the same label overwrites it.
        return Files.newOutputStream(appDataFile(transferId, label));
    }

    public Path appDataFile(String transferId, String label) {
        return folder.resolve(transferId + "-" + label + ".json");
    }

    /** The app-data files written for a migration, by name. */
    public List<Path> appDataFiles(String transferId) throws IOException {
        if (!Files.isDirectory(folder)) {
            return List.of();
        }
        try (Stream<Path> files = Files.list(folder)) {
            return files.filter(f -> f.getFileName().toString().startsWith(transferId + "-")).sorted().toList();
        }
    }
}
