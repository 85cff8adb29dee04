/*
 * Migrates text dropdown sets from plugin settings into Active Objects, globally or for one space,
 * by configuring a MigrationTask with the loader, converter, mappers and savers of
 * TextSetSettingsConverter. Unlike the status pipeline, the loaded settings here are a flat string
 * map, while the set and option mappings keep the same shapes. Work happens only when the target
 * scope has no text sets yet, and every skip is logged.
 */
package eps.focuspro.migration;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.spaces.SpaceManager;

import eps.focuspro.DropdownSet.DropdownSet;
import eps.focuspro.DropdownSet.Options.TextOption;
import eps.focuspro.configui.spaceconfig.SpaceSettings;
import eps.focuspro.edm.persistence.SetEntityAccessor;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TextMigrationTaskInvoker {
    private final TextSetSettingsConverter textSetSettingsConverter;
    private final SpaceSettings spaceSettings;
    private final ActiveObjects ao;
    private final SetEntityAccessor setEntityAccessor;
    private static final Logger log = LoggerFactory.getLogger(TextMigrationTaskInvoker.class);

    /**
     * Construction fails with NullPointerException when ao is null; the SpaceManager argument is
     * not stored in any field.
     */
    public TextMigrationTaskInvoker(TextSetSettingsConverter textSetSettingsConverter, SpaceManager spaceManager, SpaceSettings spaceSettings, ActiveObjects ao, SetEntityAccessor setEntityAccessor) {
        this.textSetSettingsConverter = textSetSettingsConverter;
        this.spaceSettings = spaceSettings;
        this.ao = Objects.requireNonNull(ao);
        this.setEntityAccessor = setEntityAccessor;
    }

    /**
     * The empty string is the global scope key used by the presence check and by the global
     * savers.
     */
    public void workGlobal() {
        if (setEntityAccessor.areThereNoTextSetsPresent("")) {
            log.info("Starting Global Text Set Migration");
            migrateGlobalTextSettings();
            log.info("Finished Global Text Set Migration");
        } else {
            log.info("Didn't migrate global text sets from plugin settings as there were already sets present!");
        }
    }

    /**
     * The space's plugin options are checked for content before Active Objects is queried, which
     * is the reverse of the status invoker. A space with no options never reaches the set
     * accessor.
     */
    public void workForSpace(String spaceKey) {
        if (!spaceSettings.loadOptions(spaceKey).isEmpty()) {
            if (setEntityAccessor.areThereNoTextSetsPresent(spaceKey)) {
                log.info("Starting text set migration of space: " + spaceKey);
                startSpaceMigrationTask(spaceKey);
                log.info("Finished status set migration of space: " + spaceKey);
            } else {
                log.info("Didn't migrate text sets from plugin settings of space: " + spaceKey + " because there was already data in active objects found");
            }
        } else {
            log.info("There are no sets in the space: " + spaceKey);
        }
    }

    /**
     * The loader yields a Map<String, String>, which createNewSets turns into the list of text
     * sets. Options are mapped by textOptionsMapping rather than the status mapper.
     */
    private void migrateGlobalTextSettings() {
        MigrationTask<Map<String, String>, List<DropdownSet<TextOption>>, Map<String, String>, Map<String, Map<String, String>>> migrationTask = new MigrationTask<>();

        migrationTask.setLoader(textSetSettingsConverter.createGlobalSettingsSupplier);
        migrationTask.setConverter(textSetSettingsConverter.createNewSets);
        migrationTask.setSetMapper(textSetSettingsConverter.setMappingFunction);
        migrationTask.setOptionsMapper(textSetSettingsConverter.textOptionsMapping);
        migrationTask.setSetSaver(textSetSettingsConverter.globalSetSaver);
        migrationTask.setMappingSaver(textSetSettingsConverter.globalMappingSaver);

        migrationTask.migrate();
    }

    /**
     * Space variant: the loader and both savers capture spaceKey, while the converter and the
     * mappers are the same as in the global pipeline.
     */
    private void startSpaceMigrationTask(String spaceKey) {
        MigrationTask<Map<String, String>, List<DropdownSet<TextOption>>, Map<String, String>, Map<String, Map<String, String>>> migrationTask = new MigrationTask<>();

        migrationTask.setLoader(textSetSettingsConverter.createSpaceSettingsSupplier(spaceKey));
        migrationTask.setConverter(textSetSettingsConverter.createNewSets);
        migrationTask.setSetMapper(textSetSettingsConverter.setMappingFunction);
        migrationTask.setOptionsMapper(textSetSettingsConverter.textOptionsMapping);
        migrationTask.setSetSaver(textSetSettingsConverter.spaceSetSaver(spaceKey));
        migrationTask.setMappingSaver(textSetSettingsConverter.spaceMappingSaver(spaceKey));

        migrationTask.migrate();
    }

}
