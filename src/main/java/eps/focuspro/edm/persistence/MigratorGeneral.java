/*
 * Upgrades the plugin's stored data to schema version 4, once per cluster. check() reads the
 * global schema version and, when it is below 4 and the database is writable, runMigration takes a
 * non-blocking cluster lock and re-reads the version under that lock. migrate picks one path by
 * version, and each path runs through steppedMigration. steppedMigration migrates every current
 * space in its own transaction, then runs the global step and records version 4 in a final
 * transaction.
 */
package eps.focuspro.edm.persistence;

import com.atlassian.beehive.ClusterLockService;
import com.atlassian.confluence.api.service.accessmode.AccessModeService;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.spaces.SpaceStatus;
import com.atlassian.sal.api.transaction.TransactionTemplate;

import eps.focuspro.edm.persistence.config.daos.SchemaVersionHandler;
import eps.focuspro.edm.persistence.config.migration.Version1MappingsMigrator;
import eps.focuspro.migration.ActiveObjectsMigrator;
import eps.focuspro.migration.StatusMigrationTaskInvoker;
import eps.focuspro.migration.TextMigrationTaskInvoker;
import eps.focuspro.rest.helper.MigrationInProgressException;

import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Migrator of the Easy Dropdown Menu Stuff
 */
public class MigratorGeneral
{
    /**
     * Every node asks for the lock by this same name, so at most one node in the cluster can hold
     * it and run the migration at a time.
     */
    private static final String EDM_MIGRATION_CLUSTER_LOCK = "easy-dropdown-menu-migration-cluster-lock";

    private static final Logger log = LoggerFactory.getLogger(MigratorGeneral.class);

    private final ClusterLockService clusterLockService;
    private final SchemaVersionHandler schemaVersionHandler;
    private final StatusMigrationTaskInvoker statusMigrationTaskInvoker;
    private final TextMigrationTaskInvoker textMigrationTaskInvoker;
    private final ActiveObjectsMigrator activeObjectsMigrator;
    private final Version1MappingsMigrator version1MappingsMigrator;
    private final SpaceManager spaceManager;
    private final TransactionTemplate transactionTemplate;
    private final AccessModeService accessModeService;

    public MigratorGeneral(ClusterLockService clusterLockService,
                           SchemaVersionHandler schemaVersionHandler,
                           StatusMigrationTaskInvoker statusMigrationTaskInvoker,
                           TextMigrationTaskInvoker textMigrationTaskInvoker,
                           ActiveObjectsMigrator activeObjectsMigrator,
                           Version1MappingsMigrator version1MappingsMigrator,
                           SpaceManager spaceManager,
                           TransactionTemplate transactionTemplate,
                           AccessModeService accessModeService)
    {
        this.clusterLockService = clusterLockService;
        this.schemaVersionHandler = schemaVersionHandler;
        this.statusMigrationTaskInvoker = statusMigrationTaskInvoker;
        this.textMigrationTaskInvoker = textMigrationTaskInvoker;
        this.activeObjectsMigrator = activeObjectsMigrator;
        this.version1MappingsMigrator = version1MappingsMigrator;
        this.spaceManager = spaceManager;
        this.transactionTemplate = transactionTemplate;
        this.accessModeService = accessModeService;
    }

    /**
     *
     * Does the Preparation for the migration.
     * General Steps:
     * 1. Check if migration is started
     * 2. Acquires a ClusterLock
     * 3. Manually Migrates the Global Schema after acquiring the lock
     * 4. Executes the Selective Migration Tasks
     *
     */
    public void check()
    {
        // The target version is 4. Any value of 4 or more returns at once without taking the lock,
        // so this read keeps the common case cheap.
        int schemaVersion = schemaVersionHandler.getGlobalSchemaVersion();
        if (schemaVersion < 4)
        {
            // The read-only check comes before the lock, so a read-only database fails with
            // IllegalStateException and never reaches the cluster lock.
            if (accessModeService.isReadOnlyAccessModeEnabled()) {
                log.warn("Didn't start migration because database access is in readonly mode");
                throw new IllegalStateException("Cannot execute modifying database access in readonly mode.");
            }
            runMigration(schemaVersion);
        }
    }

    private void runMigration(int schemaVersion)
    {
        log.debug("Preparing Migration Lock");
        Lock lock = clusterLockService.getLockForName(EDM_MIGRATION_CLUSTER_LOCK);
        // tryLock does not wait. A second caller, on this node or another, gets
        // MigrationInProgressException at once instead of blocking until the first migration ends.
        if (lock.tryLock())
        {
            try
            {
                if(!log.isInfoEnabled())
                {
                    log.warn("Log Level is not INFO - You might miss some infos about the migration");
                }
                log.info("The schema version of the Easy Dropdown Menu was: " + schemaVersion);
                log.info("Starting migration of Easy Dropdown Menu");
                // The version is read again under the lock because another node may have finished
                // between check() and tryLock. This call also reduces the version table to one row
                // and may raise its value from the database settings, so the version passed to
                // migrate can be higher than the one logged above.
                int updatedSchemaVersion = schemaVersionHandler.getAndUpdateSchemaVersion();
                if(updatedSchemaVersion < 4)
                {
                    migrate(updatedSchemaVersion);
                }
                else
                {
                    log.warn("The Migration Lock was acquired but another node in the cluster has already migrated. Releasing Easy Dropdown Menu lock");
                }
            }
            catch (Exception e)
            {
                // Failures are logged and not rethrown, so check() returns normally. Version 4 is
                // only saved at the end of steppedMigration, so after a failure the stored version
                // stays below 4 and a later check() tries again.
                log.error("There was an exception while trying to migrate the easy dropdown menu", e);
            }
            finally
            {
                // The unlock sits in finally so that an exception in migrate cannot leave the
                // cluster lock held and make every later caller fail with
                // MigrationInProgressException.
                lock.unlock();
                log.debug("EDM Migration Lock released");
            }
        }
        else
        {
            throw new MigrationInProgressException("Request failed: A migration is currently in progress.");
        }
    }

    /**
     * Exactly one path runs, and each one ends by saving version 4 directly. For example, version
     * 0 or 1 runs the plugin-settings path, 2 runs sets plus mappings, and 3 runs mappings only.
     * No path moves through the intermediate versions.
     */
    private void migrate(int schemaVersion) {
        // Migrate from plugin settings
        if (schemaVersion < 2)
        {
            migrateFromPluginSettings();
        }
        // Migrate sets and mappings from bandana
        else if (schemaVersion == 2)
        {
            migrateSetsAndMappingsFromBandana();
        }
        // Migrate mappings
        else if (schemaVersion == 3)
        {
            migrateMappingsFromBandana();
        }
    }

    private void migrateFromPluginSettings()
    {
        // The global step runs the status invoker before the text invoker, while each space runs
        // text before status.
        steppedMigration(
                ()->
                {
                    statusMigrationTaskInvoker.workGlobal();
                    textMigrationTaskInvoker.workGlobal();
                },
                spaceKey ->
                {
                    textMigrationTaskInvoker.workForSpace(spaceKey);
                    statusMigrationTaskInvoker.workForSpace(spaceKey);
                },
                "'EDM Sets from Plugin Settings Data'"
        );
    }

    private void migrateSetsAndMappingsFromBandana()
    {
        // This path also includes the mapping migration that version 3 runs on its own, so a
        // version-2 install needs no separate pass for mappings.
        steppedMigration(
                ()->{
                    activeObjectsMigrator.migrateGlobalSets();
                    version1MappingsMigrator.migrateGlobal();
                },
                spaceKey ->{
                    activeObjectsMigrator.migrateSetsForSpace(spaceKey);
                    version1MappingsMigrator.migrateSpace(spaceKey);
                },
                "EDM  Sets and Mappings from Bandana Store");
    }

    private void migrateMappingsFromBandana()
    {
        steppedMigration(
                version1MappingsMigrator::migrateGlobal,
                version1MappingsMigrator::migrateSpace,
                "EDM Mappings from Bandana Store");
    }

    /**
     * Each space is migrated in its own transaction, and an exception is logged for that space
     * before the loop moves to the next one. With three spaces where the second throws, the first
     * and third still commit, and version 4 is still saved if the global step succeeds.
     */
    private void steppedMigration(Runnable globalMigration, Consumer<String> spaceMigration, String migrationType)
    {
        log.info("Migrating " + migrationType);
        // Only spaces with CURRENT status are visited.
        List<String> spaceKeys = spaceManager.getAllSpaceKeys(SpaceStatus.CURRENT);
        for (String s : spaceKeys) {
            try {
                transactionTemplate.execute(() ->
                {
                    spaceMigration.accept(s);
                    return null;
                });
            }
            catch (Exception e)
            {
                log.error("Error migrating " + migrationType + " on space: " + s, e);
            }
        }

        // The global step and the version update share one transaction, so version 4 is stored
        // only if the global step completes. Otherwise the exception reaches runMigration's catch.
        transactionTemplate.execute(() ->
        {
            globalMigration.run();
            updateSchemaVersion();
            return null;
        });
    }

    private void updateSchemaVersion()
    {
        // This must match the value 4 tested in check() and runMigration, or the migration would
        // run again on every check.
        schemaVersionHandler.saveGlobalSchemaVersion(4);
    }
}
