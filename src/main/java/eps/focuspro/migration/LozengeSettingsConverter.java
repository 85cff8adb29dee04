/*
 * Supplies the building blocks that a migration task uses to turn status (lozenge) settings,
 * stored as nested string maps, into dropdown sets in Active Objects. Loaders read the old global
 * or per-space settings, and createNewSets builds one set per outer map entry. Two mappers record
 * set and option identifiers, and the savers write the sets and those mappings. Global variants
 * use the empty string as the scope key, while space variants capture the given spaceKey in the
 * lambda they return. The field lambdas read instance fields only when invoked, so they work once
 * the constructor has finished assigning them.
 */
package eps.focuspro.migration;

import eps.focuspro.DropdownSet.DropdownSet;
import eps.focuspro.DropdownSet.Options.LozengeOption;
import eps.focuspro.configui.DatabaseSettingsManager;
import eps.focuspro.configui.spaceconfig.SpaceSettings;
import eps.focuspro.edm.persistence.SetEntityAccessor;
import eps.focuspro.edm.persistence.config.daos.Version1MappingsDao;
import eps.focuspro.migration.newSetCreator.LozengeSetUpdater;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public class LozengeSettingsConverter {
    private final SpaceSettings spaceSettings;
    private DatabaseSettingsManager databaseSettingsManager;
    private LozengeSetUpdater lozengeSetUpdater;
    private Version1MappingsDao version1MappingsDao;
    private SetEntityAccessor setEntityAccessor;
    public static final String EDM_STATUS_SPACE_SET_MAPPING_KEY = "edm-status-space-set-mapping-key";
    public static final String EDM_STATUS_GLOBAL_SET_MAPPING_KEY = "edm-status-global-set-mapping-key";
    public static final String EDM_STATUS_SPACE_OPTIONS_MAPPING_KEY = "edm-status-space-options-mapping-key";
    public static final String EDM_STATUS_GLOBAL_OPTIONS_MAPPING_KEY = "edm-status-global-options-mapping-key";


    public LozengeSettingsConverter(SpaceSettings spaceSettings, DatabaseSettingsManager databaseSettingsManager, SetEntityAccessor setEntityAccessor, Version1MappingsDao version1MappingsDao) {
        this.spaceSettings = spaceSettings;
        this.databaseSettingsManager = databaseSettingsManager;
        this.lozengeSetUpdater = new LozengeSetUpdater();
        this.version1MappingsDao = version1MappingsDao;
        this.setEntityAccessor = setEntityAccessor;
    }

    /**
     * Reads the global status options from the stored database settings on every call, not once at
     * construction.
     */
    public final Supplier<Map<String, Map<String, String>>> createGlobalSettingsSupplier = () -> {
        return databaseSettingsManager.getDbSettings().getConfigStatusOptions();
    };

    /**
     * Returns a fresh supplier that loads the lozenge settings of spaceKey at the moment the
     * supplier is called.
     */
    Supplier<Map<String, Map<String, String>>> createSpaceSettingsSupplier(String spaceKey) {
        return () -> {
            return spaceSettings.loadLozenge(spaceKey);
        };
    }

    /**
     * Each outer key, together with its inner map, becomes one new set through LozengeSetUpdater.
     * The resulting list follows the map's iteration order, and an empty map yields an empty list.
     */
    public final Function<Map<String, Map<String, String>>, List<DropdownSet<LozengeOption>>> createNewSets = oldLozengeSets -> {
        List<DropdownSet<LozengeOption>> sets = new ArrayList<>();
        oldLozengeSets.forEach((key, value) -> sets.add(lozengeSetUpdater.createNewSet(key, value)));
        return sets;
    };

    /**
     * Maps each set's name to its id. If two sets share a name, the later one in the list wins;
     * for example, two sets named "A" with ids 1 and 2 leave A→2.
     */
    public final Function<List<DropdownSet<LozengeOption>>, Map<String, String>> setMappingFunction = dropdownSetList -> {
        Map<String, String> setMapping = new HashMap<>();
        for (DropdownSet<LozengeOption> dropdownSet : dropdownSetList) {
            setMapping.put(dropdownSet.getName(), dropdownSet.getId());
        }
        return setMapping;
    };

    /**
     * Keys each set's id to a map from option colour to option id, built by
     * getSingleOptionsMapping.
     */
    public final Function<List<DropdownSet<LozengeOption>>, Map<String, Map<String, String>>> statusOptionsMapping = dropdownSetList -> {
        Map<String, Map<String, String>> optionsMapping = new HashMap<>();
        for (DropdownSet<LozengeOption> dropdownSet : dropdownSetList) {
            optionsMapping.put(dropdownSet.getId(), getSingleOptionsMapping(dropdownSet));
        }
        return optionsMapping;
    };

    /**
     * Saves every set under the global scope key, one separate call per set.
     */
    public final Consumer<List<DropdownSet<LozengeOption>>> globalSetSaver = dropdownSetList -> {
        for (DropdownSet<LozengeOption> dropdownSet : dropdownSetList) {
            setEntityAccessor.saveLozengeSetUnTransactional(dropdownSet, "");
        }
    };

    public Consumer<List<DropdownSet<LozengeOption>>> spaceSetSaver(String spaceKey) {
        return dropdownSetList -> {
            for (DropdownSet<LozengeOption> dropdownSet : dropdownSetList) {
                setEntityAccessor.saveLozengeSetUnTransactional(dropdownSet, spaceKey);
            }
        };
    }

    /**
     * Set mappings are saved with the global scope key, whereas option mappings are saved without
     * any scope key.
     */
    public final BiConsumer<Map<String, String>, Map<String, Map<String, String>>> globalMappingSaver = (setMapping, optionsMapping) -> {
        version1MappingsDao.saveSetIdMappings(setMapping, "");
        version1MappingsDao.saveOptionIdMappings( optionsMapping);
    };

    /**
     * Space variant: set mappings are stored under the captured spaceKey, and option mappings are
     * stored the same way as in the global saver.
     */
    public BiConsumer<Map<String, String>, Map<String, Map<String, String>>> spaceMappingSaver(String spaceKey) {
        return (setMapping, optionsMapping) -> {
            version1MappingsDao.saveSetIdMappings(setMapping, spaceKey);
            version1MappingsDao.saveOptionIdMappings(optionsMapping);
        };
    }

    /**
     * Options that share a colour collapse to one entry that keeps the id of the last such option.
     * For example, red options with ids a then b give red→b.
     */
    private Map<String, String> getSingleOptionsMapping(DropdownSet<LozengeOption> dropdownSet) {
        Map<String, String> singleOptionsMapping = new HashMap<>();
        List<LozengeOption> optionsList = dropdownSet.getOptionsList();
        for (LozengeOption lozengeOption : optionsList) {
            singleOptionsMapping.put(lozengeOption.getColor(), lozengeOption.getId());
        }
        return singleOptionsMapping;
    }

}
