/*
 * A migration listener that runs when an app migration starts. It collects the Confluence space
 * containers in the transfer and builds one DataMigrationDto with an empty key plus one per space
 * key. It then uploads the list as JSON under the label "edm-set-configurations". Spring calls
 * afterPropertiesSet to register the listener with the accessor taken from
 * LocalCloudMigrationAccessor, and destroy to deregister it. The server and cloud app keys are
 * identical.
 */
package eps.focuspro.migration.cloudMigration;

import com.atlassian.migration.app.tracker.AccessScope;
import com.atlassian.migration.app.tracker.BoundCloudMigrationGateway;
import com.atlassian.migration.app.tracker.CloudMigrationAccessor;
import com.atlassian.migration.app.tracker.CloudMigrationListenerV1;
import com.atlassian.migration.app.tracker.MigrationDetailsV1;
import com.atlassian.migration.app.tracker.PaginatedContainers;
import com.atlassian.migration.app.tracker.container.ConfluenceSpaceContainerV1;
import com.atlassian.migration.app.tracker.container.ContainerType;
import com.atlassian.sal.api.transaction.TransactionTemplate;
import com.google.gson.Gson;

import eps.focuspro.rest.dtos.DataMigrationDto;
import eps.focuspro.rest.helper.DataMigrationHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

@SuppressWarnings("com.atlassian.confluence.api.service.rest.DataBeanPropertiesInspection")
public class AppDataMigrator implements CloudMigrationListenerV1, InitializingBean, DisposableBean {
    private static final Logger log = LoggerFactory.getLogger(AppDataMigrator.class);

    private final CloudMigrationAccessor accessor;
    private final TransactionTemplate transactionTemplate;
    private final DataMigrationHandler dataMigrationHandler;

    public AppDataMigrator(
            LocalCloudMigrationAccessor localCloudMigrationAccessor,
            TransactionTemplate transactionTemplate,
            DataMigrationHandler dataMigrationHandler) {
        // The accessor is read once at construction, so LocalCloudMigrationAccessor must already
        // have built it. A null here would make afterPropertiesSet throw.
        this.accessor = localCloudMigrationAccessor.getCloudMigrationAccessor();
        this.transactionTemplate = transactionTemplate;
        this.dataMigrationHandler = dataMigrationHandler;
    }

    @Override
    public void onRegistrationAccepted() {
        log.debug("Nice! The migration listener is ready to take migrations events");
    }

    @Override
    public void onStartAppMigration(String transferId, MigrationDetailsV1 migrationDetailsV1) {
        // A failure while collecting the spaces or their sets is logged and rethrown, so nothing
        // partial is uploaded. Only an upload error is logged and swallowed.
        final BoundCloudMigrationGateway gateway = accessor.getCloudMigrationGateway();
        // The two lists are filled in place by the helper methods, which return nothing.
        final List<ConfluenceSpaceContainerV1> confluenceSpaceContainersV1 = new ArrayList<>();
        final List<DataMigrationDto> edmSetConfigurations = new ArrayList<>();

        // The steps are ordered: the DTO list is built from the collected spaces, and only that
        // finished list is serialized.
        retrieveMigratedSpaceContainers(gateway, transferId, confluenceSpaceContainersV1);
        prepareEdmSetConfigurations(confluenceSpaceContainersV1, edmSetConfigurations);
        uploadAppData(gateway, transferId, edmSetConfigurations);
    }

    @Override
    public void onRegistrarRemoved() {
        log.info("The listener is no longer active");
    }

    @Override
    public String getCloudAppKey() {
        // Returns the same key as getServerAppKey, which pairs this server app with its cloud
        // counterpart.
        return "eps.focuspro.EasyDropdownMenu";
    }

    @Override
    public String getServerAppKey() {
        return "eps.focuspro.EasyDropdownMenu";
    }

    @Override
    public Set<AccessScope> getDataAccessScopes() {
        // The two scopes are collected into a mutable HashSet.
        return Stream.of(AccessScope.APP_DATA_UGC, AccessScope.MIGRATION_TRACING_PRODUCT)
                .collect(Collectors.toCollection(HashSet::new));
    }

    @Override
    public void afterPropertiesSet() {
        accessor.registerListener(this);
    }

    @Override
    public void destroy() {
        accessor.deregisterListener(this);
    }

    private void retrieveMigratedSpaceContainers(BoundCloudMigrationGateway gateway, String transferId, List<ConfluenceSpaceContainerV1> confluenceSpaceContainersV1) {
        try {
            // With a page size of 1, each page holds exactly one container, which is why only
            // index 0 is read. For example, three spaces take three iterations of next().
            final int pageSize = 1;
            final PaginatedContainers paginatedSpaceContainers = gateway.getPaginatedContainers(transferId, ContainerType.ConfluenceSpace, pageSize);

            while (paginatedSpaceContainers.next()) {
                // The cast relies on ConfluenceSpace having been requested as the container type.
                confluenceSpaceContainersV1.add((ConfluenceSpaceContainerV1) paginatedSpaceContainers.getContainers().get(0));
            }
        } catch (Exception e) {
            log.error("Error while retrieving space keys for migration", e);
            throw e;
        }
    }

    private void prepareEdmSetConfigurations(List<ConfluenceSpaceContainerV1> confluenceSpaceContainersV1, List<DataMigrationDto> edmSetConfigurations) {
        try {
            // Runs inside a transaction. A failure partway is rethrown below, so the entries already
            // added are never uploaded.
            transactionTemplate.execute(() -> {
                // The empty-key entry is always first, so the upload has one more entry than there
                // are spaces. For example, two spaces produce three entries.
                edmSetConfigurations.add(dataMigrationHandler.getDataMigrationDto(""));

                for (ConfluenceSpaceContainerV1 confluenceSpaceContainerV1 : confluenceSpaceContainersV1)
                    edmSetConfigurations.add(dataMigrationHandler.getDataMigrationDto(confluenceSpaceContainerV1.getKey()));

                // The transaction callback's return value is not used.
                return true;
            });
        } catch (Exception e) {
            log.error("Error while retrieving and preparing edm sets for migration", e);
            throw e;
        }
    }

    private void uploadAppData(BoundCloudMigrationGateway gateway, String transferId, List<DataMigrationDto> edmSetConfigurations) {
        // Try-with-resources closes the stream even when the write fails.
        try (OutputStream outputStream = gateway.createAppData(transferId, "edm-set-configurations")) {
            outputStream.write(new Gson().toJson(edmSetConfigurations).getBytes());
        } catch (IOException e) {
            // Only IOException is caught here, so runtime exceptions from Gson or the gateway
            // still propagate to the migration framework.
            log.error("Error while uploading edm app data to the cloud storage", e);
        }
    }
}
