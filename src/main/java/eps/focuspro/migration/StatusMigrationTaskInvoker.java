/*
 * Migrates status (lozenge) sets from plugin settings into Active Objects, either globally or for
 * one space. It does this by wiring LozengeSettingsConverter's loader, converter, mappers and
 * savers into a MigrationTask and running it. Each entry point first checks that the target scope
 * holds no status sets. A scope that already has sets is left untouched, and the skip is only
 * logged.
 */
package eps.focuspro.migration;

import eps.focuspro.DropdownSet.DropdownSet;
import eps.focuspro.DropdownSet.Options.LozengeOption;
import eps.focuspro.configui.spaceconfig.SpaceSettings;
import eps.focuspro.edm.persistence.SetEntityAccessor;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StatusMigrationTaskInvoker {
    private final SpaceSettings spaceSettings;
    private final LozengeSettingsConverter lozengeSettingsConverter;
    private final SetEntityAccessor setEntityAccessor;
    private static final Logger log = LoggerFactory.getLogger(StatusMigrationTaskInvoker.class);

    public StatusMigrationTaskInvoker(SpaceSettings spaceSettings, LozengeSettingsConverter lozengeSettingsConverter, SetEntityAccessor setEntityAccessor) {
        this.spaceSettings = spaceSettings;
        this.lozengeSettingsConverter = lozengeSettingsConverter;
        this.setEntityAccessor = setEntityAccessor;
    }


    /**
     * The empty string selects the global scope, both for the presence check and inside the global
     * savers.
     */
    public void workGlobal() {
        if (setEntityAccessor.areThereNoStatusSetsPresent("")) {
            log.info("Starting Global Status Set Migration");
            migrateGlobalStatusSettings();
            log.info("Finished Global Status Set Migration");
        } else {
            log.info("Didn't migrate global status sets from plugin settings as there were already sets present!");
        }
    }

    /**
     * Active Objects is checked first, and then the space's settings are loaded just to test them
     * for content. The migration task loads them again through its own supplier. Empty settings
     * skip the task entirely, so no empty sets or mappings are saved for the space.
     */
    public void workForSpace(String spaceKey) {
        if(setEntityAccessor.areThereNoStatusSetsPresent(spaceKey)) {
            if (!spaceSettings.loadLozenge(spaceKey).isEmpty()) {
                log.info("Starting status set migration of space: " + spaceKey);
                startSpaceMigrationTask(spaceKey);
                log.info("Finished status set migration of space: " + spaceKey);
            } else {
                log.info("Didn't migrate status sets from plugin settings of space: " + spaceKey + " because there was no data in space pluginsettings");
            }
        } else {
            log.info("Didn't migrate status sets from plugin settings of space: " + spaceKey + " because there was already data in active objects found");
        }
    }


    /**
     * Builds the pipeline for the global scope: loader, converter, set mapper, options mapper,
     * then the global set and mapping savers. All six stages are set before migrate() is called,
     * and migrate() decides the order in which they run.
     */
    private void migrateGlobalStatusSettings() {
        MigrationTask<Map<String, Map<String, String>>, List<DropdownSet<LozengeOption>>, Map<String, String>, Map<String, Map<String, String>>> migrationTask = new MigrationTask<>();

        migrationTask.setLoader(lozengeSettingsConverter.createGlobalSettingsSupplier);
        migrationTask.setConverter(lozengeSettingsConverter.createNewSets);
        migrationTask.setSetMapper(lozengeSettingsConverter.setMappingFunction);
        migrationTask.setOptionsMapper(lozengeSettingsConverter.statusOptionsMapping);
        migrationTask.setSetSaver(lozengeSettingsConverter.globalSetSaver);
        migrationTask.setMappingSaver(lozengeSettingsConverter.globalMappingSaver);

        migrationTask.migrate();
    }

    /**
     * Differs from the global pipeline only in the loader and the two savers, each built with
     * spaceKey captured. The converter and both mappers are the same shared converter fields.
     */
    private void startSpaceMigrationTask(String spaceKey) {
        MigrationTask<Map<String, Map<String, String>>, List<DropdownSet<LozengeOption>>, Map<String, String>, Map<String, Map<String, String>>> migrationTask = new MigrationTask<>();

        migrationTask.setLoader(lozengeSettingsConverter.createSpaceSettingsSupplier(spaceKey));
        migrationTask.setConverter(lozengeSettingsConverter.createNewSets);
        migrationTask.setSetMapper(lozengeSettingsConverter.setMappingFunction);
        migrationTask.setOptionsMapper(lozengeSettingsConverter.statusOptionsMapping);
        migrationTask.setSetSaver(lozengeSettingsConverter.spaceSetSaver(spaceKey));
        migrationTask.setMappingSaver(lozengeSettingsConverter.spaceMappingSaver(spaceKey));

        migrationTask.migrate();
    }

}
