/*
 * Builds and applies migration data for dropdown sets, either for one space or for global
 * configuration, which the methods select when the space key is empty. Reading takes the space's
 * name and key, or the fixed global label, plus permitted groups from EdmSettingsManager and text
 * and lozenge sets from SetEntityAccessor, and bundles them into a DataMigrationDto. The merge
 * helpers fold an imported set into an existing one by option id, and add imported permitted
 * groups that are missing before saving the settings. The space list offered for selection starts
 * with the global entry.
 */
package eps.focuspro.rest.helper;

import com.atlassian.confluence.content.service.SpaceService;
import com.atlassian.confluence.content.service.space.SpaceLocator;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;

import eps.focuspro.DropdownSet.DropdownSet;
import eps.focuspro.DropdownSet.Option;
import eps.focuspro.DropdownSet.Options.LozengeOption;
import eps.focuspro.DropdownSet.Options.TextOption;
import eps.focuspro.edm.persistence.SetEntityAccessor;
import eps.focuspro.edm.persistence.config.EdmGlobalSettings;
import eps.focuspro.edm.persistence.config.EdmSettingsManager;
import eps.focuspro.edm.persistence.config.EdmSpaceSettings;
import eps.focuspro.rest.dtos.DataMigrationDto;
import eps.focuspro.rest.dtos.SpaceDto;
import eps.focuspro.rest.helper.exceptions.DataNotFoundException;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataMigrationHandler {

    /**
     * Label and key given to the global entry in getSpaceDtoList and to the DTO built for global
     * configuration.
     */
    private static final String GLOBAL_CONFIG_NAME = "Global Configurations";
    private static final String GLOBAL_CONFIG_KEY = "";

    private static final Logger log = LoggerFactory.getLogger(DataMigrationHandler.class);
    private final SpaceService spaceService;
    private final SpaceManager spaceManager;
    private final SetEntityAccessor setEntityAccessor;
    private final EdmSettingsManager edmSettingsManager;


    public DataMigrationHandler(SpaceService spaceService, SpaceManager spaceManager, SetEntityAccessor setEntityAccessor,

            EdmSettingsManager edmSettingsManager) {
        this.spaceService = spaceService;
        this.spaceManager = spaceManager;
        this.setEntityAccessor = setEntityAccessor;
        this.edmSettingsManager = edmSettingsManager;
    }

    /**
     * An empty key returns the global label with the global settings' groups; otherwise the space
     * is looked up by key. A null spaceKey throws NullPointerException from isEmpty. An unknown
     * key is logged and throws DataNotFoundException, which becomes a 500 response when raised
     * inside ExecutionGuard.execute.
     */
    public DataMigrationDto getDataMigrationDto(String spaceKey) {
        if (spaceKey.isEmpty()) {
            return createDataMigrationDto(GLOBAL_CONFIG_NAME, GLOBAL_CONFIG_KEY, edmSettingsManager.getGlobalSettings().getPermittedGroups());
        } else {
            SpaceLocator spaceLocator = spaceService.getKeySpaceLocator(spaceKey);
            Space space = spaceLocator.getSpace();
            if (space != null) {
                return createDataMigrationDto(space.getName(), space.getKey(), edmSettingsManager.getSpaceSettings(spaceKey).getPermittedGroups());
            } else {
                String message = "Space with key: '" + spaceKey + "' not found";
                log.error(message);
                throw new DataNotFoundException(message);
            }
        }
    }

    /**
     * The global entry is always first, followed by one entry per space in the order SpaceManager
     * returns them; with no spaces the list holds only the global entry.
     */
    public List<SpaceDto> getSpaceDtoList() {
        List<Space> spaceList = spaceManager.getAllSpaces();
        List<SpaceDto> spaceDtos = new ArrayList<>();
        spaceDtos.add(new SpaceDto(GLOBAL_CONFIG_NAME, GLOBAL_CONFIG_KEY));
        for (Space space : spaceList) {
            spaceDtos.add(new SpaceDto(space.getName(), space.getKey()));
        }
        return spaceDtos;
    }

    /**
     * Merges by option id: an imported option whose id matches an existing one replaces it in
     * place, otherwise it is appended. The existing set is changed and returned, so its options
     * list must accept set and add. With no existing set, the imported one is returned unchanged.
     * Example: existing [a, b] and imported [b', c] give [a, b', c].
     */
    public <T extends Option> DropdownSet<T> mergeSets(DropdownSet<T> importedSet, DropdownSet<T> existingSet) {
        if (existingSet == null) {
            return importedSet;
        }
        List<T> existingOptions = existingSet.getOptionsList();

        for (T importedOption : importedSet.getOptionsList()) {
            // Linear search for the first existing option with the same id, giving -1 when there
            // is none. Appended options join existingOptions, so a later imported option with an
            // id already appended replaces that entry instead of duplicating it.
            int optionIndex = IntStream.range(0, existingOptions.size())
                    .filter(index -> importedOption.getId().equals(existingOptions.get(index).getId()))
                    .findFirst()
                    .orElse(-1);
            if (optionIndex != -1) {
                //existing option so replace it with imported
                existingOptions.set(optionIndex, importedOption);
            } else {
                //add as new option
                existingOptions.add(importedOption);
            }
        }
        return existingSet;
    }

    /**
     * An empty import list does nothing and saves nothing. Otherwise the group list obtained from
     * the settings object is extended in place and the whole settings object is saved. The merge
     * therefore persists only if getPermittedGroups returns the list held by that object. A null
     * spaceKey throws NullPointerException.
     */
    public void mergeAndSavePermittedGroups(String spaceKey, List<String> permittedGroups) {
        if (!permittedGroups.isEmpty()) {
            if (spaceKey.equals("")) {
                EdmGlobalSettings edmGlobalSettings = edmSettingsManager.getGlobalSettings();
                mergePermittedGroups(permittedGroups, edmGlobalSettings.getPermittedGroups());
                edmSettingsManager.saveGlobalSettings(edmGlobalSettings);
            } else {
                EdmSpaceSettings edmSpaceSettings = edmSettingsManager.getSpaceSettings(spaceKey);
                mergePermittedGroups(permittedGroups, edmSpaceSettings.getPermittedGroups());
                edmSettingsManager.saveSpaceSettings(edmSpaceSettings);
            }
        }
    }

    /**
     * The same key drives both set lookups, so the sets and the groups passed in come from the
     * same scope.
     */
    private DataMigrationDto createDataMigrationDto(String spaceName, String spaceKey, List<String> permittedGroups) {
        List<DropdownSet<TextOption>> textSets = setEntityAccessor.getTextSetsSpaceOrGlobal(spaceKey);
        List<DropdownSet<LozengeOption>> lozengeSets = setEntityAccessor.getLozengeSetsSpaceOrGlobal(spaceKey);
        return new DataMigrationDto(spaceName, spaceKey, textSets, lozengeSets, permittedGroups);
    }

    /**
     * Appends each imported group not already present and keeps the existing order; because each
     * addition is checked by the next contains, duplicates within the import are added once.
     * Example: existing [a, b] and imported [b, c, c] give [a, b, c].
     */
    private void mergePermittedGroups(List<String> importedGroups, List<String> permittedGroups) {
        for (String importedGroup : importedGroups) {
            if (!permittedGroups.contains(importedGroup)) {
                permittedGroups.add(importedGroup);
            }
        }
    }
}
