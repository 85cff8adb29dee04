/*
 * Copies set-ID and option-ID mappings from the legacy store read through MigrationDatabase into
 * the tables written by Version1MappingsDao. For both the global scope and each space, the status
 * and text mappings are read under separate keys, merged into one map, and saved. The option
 * mappings for that scope are then copied the same way. A scope is skipped when the DAO already
 * holds set mappings for it, so rerunning a migration leaves those scopes alone.
 */
package eps.focuspro.edm.persistence.config.migration;

import eps.focuspro.edm.persistence.config.daos.Version1MappingsDao;
import eps.focuspro.migration.MigrationDatabase;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Version1MappingsMigrator {
    private final MigrationDatabase migrationDatabase;
    private final Version1MappingsDao version1MappingsDao;

    private static final Logger log = LoggerFactory.getLogger(Version1MappingsDao.class);

    public Version1MappingsMigrator(MigrationDatabase migrationDatabase,
                                    Version1MappingsDao version1MappingsDao) {
        this.migrationDatabase = migrationDatabase;
        this.version1MappingsDao = version1MappingsDao;
    }

    public void migrateGlobal() {
        migrateGlobalSets();
    }

    public void migrateSpace(String spaceKey) {
        log.info("Migrating the space-set-mapping of space with key: " + spaceKey + " from bandana to ao");
        // The existing-mappings check makes the space migration repeatable. A space whose mappings
        // were written by an earlier, partly failed run is skipped rather than written twice.
        if (version1MappingsDao.getSpaceSetMapping(spaceKey).isEmpty()) {
            Map<String, String> spaceSetsMapping = migrationDatabase.getSpaceSetsMapping(spaceKey, "edm-status-space-set-mapping-key");
            // putAll lets text entries replace status entries that share a key, so the text
            // mapping wins on a duplicate set ID.
            spaceSetsMapping.putAll(migrationDatabase.getSpaceSetsMapping(spaceKey, "edm-text-space-set-mapping-key"));
            // Option mappings are copied only when at least one set mapping was found for the
            // space.
            if (!spaceSetsMapping.isEmpty()) {
                //save mapping in ao tables
                version1MappingsDao.saveSetIdMappings(spaceSetsMapping, spaceKey);
                migrateOptionsOfSpace(spaceKey);
            }
        } else {
            log.info("Didn't migrate space-set-mapping from bandana for space: " + spaceKey + " as there were already mappings present!");
        }
    }

    private void migrateGlobalSets() {
        log.info("Migrating the global-set-mapping from bandana to ao");
        // Unlike the space path, the merged map is saved and the global options are migrated even
        // when no set mapping was found, so only a non-empty existing global mapping causes a
        // skip.
        if (version1MappingsDao.getGlobalSetMapping().isEmpty()) {
            //get mappings from bandana
            Map<String, String> globalSetsMapping = migrationDatabase.getGlobalSetsMapping("edm-status-global-set-mapping-key");
            // The merged global map is saved with an empty space key, which is how the global
            // scope is written to the DAO here.
            globalSetsMapping.putAll(migrationDatabase.getGlobalSetsMapping("edm-text-global-set-mapping-key"));
            //save mapping in ao tables
            version1MappingsDao.saveSetIdMappings(globalSetsMapping, "");

            //also migrate options for global sets
            migrateGlobalOptions();
        } else {
            log.info("Didn't migrate global-set-mapping from bandana as there were already mappings present!");
        }
    }

    private void migrateGlobalOptions() {
        log.info("Migration global-options-mappings from bandana to ao");
        //get mappings from bandana
        Map<String, Map<String, String>> globalOptionsMapping = migrationDatabase.getGlobalOptionsMapping("edm-status-global-options-mapping-key");
        // Text option mappings replace status option mappings that share an outer key. The inner
        // maps are replaced whole, not merged.
        globalOptionsMapping.putAll(migrationDatabase.getGlobalOptionsMapping("edm-text-global-options-mapping-key"));
        //save mapping in ao tables
        version1MappingsDao.saveOptionIdMappings(globalOptionsMapping);
    }

    private void migrateOptionsOfSpace(String spaceKey)
    {
        log.info("Migration space-options-mappings from bandana to ao");
        //get mappings from bandana
        Map<String, Map<String, String>> spaceOptions = migrationDatabase.getSpaceOptionsMapping(spaceKey, "edm-status-space-options-mapping-key");
        // The same precedence applies per space: for a shared outer key, the text map replaces the
        // whole status map.
        spaceOptions.putAll(migrationDatabase.getSpaceOptionsMapping(spaceKey, "edm-text-space-options-mapping-key"));
        //save mapping in ao tables
        version1MappingsDao.saveOptionIdMappings(spaceOptions);
    }
}
