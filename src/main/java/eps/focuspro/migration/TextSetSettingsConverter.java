/*
 * Turns legacy text dropdown settings, held as string maps, into new text option sets, and records
 * how old set and option names map to the new ids. Global settings come from the database settings
 * manager. Per-space settings are loaded by space key. The function types line up as a chain: a
 * supplier yields the old map, createNewSets builds one set per entry, and the two mapping
 * functions derive the id lookups from those sets. The savers then store the sets and the
 * mappings. An empty string stands for the global scope, and a space key for a space scope.
 */
package eps.focuspro.migration;

import eps.focuspro.DropdownSet.DropdownSet;
import eps.focuspro.DropdownSet.Options.TextOption;
import eps.focuspro.configui.DatabaseSettingsManager;
import eps.focuspro.configui.spaceconfig.SpaceSettings;
import eps.focuspro.edm.persistence.SetEntityAccessor;
import eps.focuspro.edm.persistence.config.daos.Version1MappingsDao;
import eps.focuspro.migration.newSetCreator.TextSetUpdater;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public class TextSetSettingsConverter {
    private TextSetUpdater textSetUpdater;
    private final SpaceSettings spaceSettings;

    public static final String EDM_TEXT_SPACE_SET_MAPPING_KEY = "edm-text-space-set-mapping-key";
    public static final String EDM_TEXT_GLOBAL_SET_MAPPING_KEY = "edm-text-global-set-mapping-key";
    public static final String EDM_TEXT_SPACE_OPTIONS_MAPPING_KEY = "edm-text-space-options-mapping-key";
    public static final String EDM_TEXT_GLOBAL_OPTIONS_MAPPING_KEY = "edm-text-global-options-mapping-key";
    final Supplier<Map<String, String>> createGlobalSettingsSupplier;
    private Version1MappingsDao version1MappingsDao;
    private SetEntityAccessor setEntityAccessor;

    public TextSetSettingsConverter(DatabaseSettingsManager databaseSettingsManager,
                                    SpaceSettings spaceSettings,
                                    Version1MappingsDao version1MappingsDao,
                                    SetEntityAccessor setEntityAccessor) {
        this.textSetUpdater = new TextSetUpdater();
        this.spaceSettings = spaceSettings;
        // The database is read each time get() is called, not when the converter is built, so
        // every call sees the current settings.
        this.createGlobalSettingsSupplier = () -> databaseSettingsManager.getDbSettings().getDropdownOptionsMap();
        this.version1MappingsDao = version1MappingsDao;
        this.setEntityAccessor = setEntityAccessor;
    }


    /**
     * Defers loading the options for the given space until the supplier is called.
     */
    Supplier<Map<String, String>> createSpaceSettingsSupplier(String spaceKey){
        return () -> spaceSettings.loadOptions(spaceKey);
    }

    final Function<Map<String, String>, List<DropdownSet<TextOption>>> createNewSets = oldTextSets -> {
        List<DropdownSet<TextOption>> sets = new ArrayList<>();
        // Each map entry's key and value go to createNewSet, and the list follows the map's
        // iteration order.
        oldTextSets.forEach((key, value) -> sets.add(textSetUpdater.createNewSet(key, value)));

        return sets;
    };
    /**
     * Keys are trimmed set names. If two sets share a name after trimming, such as "Colors" and
     * "Colors ", only the id of the later set is kept.
     */
    final Function<List<DropdownSet<TextOption>>, Map<String, String>> setMappingFunction = (dropdownSetList) -> {
        Map<String, String> setMapping = new HashMap<>();
        for (DropdownSet<TextOption> dropdownSet : dropdownSetList) {
            setMapping.put(dropdownSet.getName().trim(), dropdownSet.getId().trim());
        }
        return setMapping;
    };
    /**
     * The outer key is the trimmed set id. The inner map, from getSingleOptionsMapping, sends each
     * trimmed option name to its option id.
     */
    final Function<List<DropdownSet<TextOption>>, Map<String, Map<String, String>>> textOptionsMapping = (dropdownSetList) -> {
        Map<String, Map<String, String>> optionsMapping = new HashMap<>();
        for (DropdownSet<TextOption> dropdownSet : dropdownSetList) {
            optionsMapping.put(dropdownSet.getId().trim(), getSingleOptionsMapping(dropdownSet));
        }
        return optionsMapping;
    };
    final Consumer<List<DropdownSet<TextOption>>> globalSetSaver = (dropdownSetList)->{
        for (DropdownSet<TextOption> dropdownSet : dropdownSetList) {
            // The empty scope string marks a global set. It matches the empty scope that
            // globalMappingSaver passes for set mappings.
            setEntityAccessor.saveTextSetUnTransactional(dropdownSet, "");
        }
    };
    Consumer<List<DropdownSet<TextOption>>> spaceSetSaver(String spaceKey){
        return (dropdownSetList)->{
            for (DropdownSet<TextOption> dropdownSet : dropdownSetList) {
                setEntityAccessor.saveTextSetUnTransactional(dropdownSet, spaceKey);
            }
        };
    }

    BiConsumer<Map<String, String>, Map<String, Map<String, String>>> globalMappingSaver = (setMapping, optionsMapping) -> {
        version1MappingsDao.saveSetIdMappings(setMapping, "");
        // Option mappings are saved with no scope argument because they are already keyed by set
        // id.
        version1MappingsDao.saveOptionIdMappings(optionsMapping);
    };

    BiConsumer<Map<String, String>, Map<String, Map<String, String>>> spaceMappingSaver(String spaceKey){
        return (setMapping, optionsMapping) -> {
            version1MappingsDao.saveSetIdMappings(setMapping, spaceKey);
            version1MappingsDao.saveOptionIdMappings(optionsMapping);
        };
    }

    /**
     * Uses the same trim rule, so duplicate option names keep the last id. An empty options list
     * gives an empty map.
     */
    private Map<String, String> getSingleOptionsMapping(DropdownSet<TextOption> dropdownSet) {
        Map<String, String> singleOptionsMapping = new HashMap<>();
        List<TextOption> optionsList = dropdownSet.getOptionsList();
        for (TextOption textOption : optionsList) {
            singleOptionsMapping.put(textOption.getName().trim(), textOption.getId().trim());
        }
        return singleOptionsMapping;
    }

}
