/*
 * Reads migration mappings from Confluence's Bandana store, either in the global context or in one
 * space's context. Each getter returns a new HashMap built from the stored map, or an empty map
 * when nothing is stored under the key. Callers can therefore add or remove entries without
 * altering the object Bandana returned. The copy is shallow, so the inner maps of an option
 * mapping are the same objects as the stored ones.
 */
package eps.focuspro.migration;

import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;

import java.util.HashMap;
import java.util.Map;

public class MigrationDatabase {
    private final BandanaManager bandanaManager;

    public MigrationDatabase(BandanaManager bandanaManager) {
        this.bandanaManager = bandanaManager;
    }

    /**
     * Reads from the global Bandana context, which holds one entry per key for the whole site.
     */
    public Map<String, String> getGlobalSetsMapping(String key) {
        Object setMapObject = bandanaManager.getValue(new ConfluenceBandanaContext(), key);
        if (setMapObject == null) return new HashMap<>();

        // Unchecked cast: a stored value that is not a Map fails here with ClassCastException,
        // while wrong key or value types surface only when entries are used.
        Map<String, String> setMap = (Map<String, String>) setMapObject;
        return new HashMap<>(setMap);
    }

    /**
     * The outer map is keyed to an inner map of string pairs, and only the outer level is copied.
     */
    public Map<String, Map<String, String>> getGlobalOptionsMapping(String key) {
        Object optionMapObject = bandanaManager.getValue(new ConfluenceBandanaContext(), key);
        if (optionMapObject == null) return new HashMap<>();

        Map<String, Map<String, String>> optionMap = (Map<String, Map<String, String>>) optionMapObject;
        return new HashMap<>(optionMap);
    }

    /**
     * The context is scoped by spaceKey, so the same key in two spaces names two separate stored
     * values.
     */
    public Map<String, String> getSpaceSetsMapping(String spaceKey, String key) {
        Object setMapObject = bandanaManager.getValue(new ConfluenceBandanaContext(spaceKey), key);
        if (setMapObject == null) return new HashMap<>();

        Map<String, String> setMap = (Map<String, String>) setMapObject;
        return new HashMap<>(setMap);
    }

    public Map<String, Map<String, String>> getSpaceOptionsMapping(String spaceKey, String key) {
        Object optionMapObject = bandanaManager.getValue(new ConfluenceBandanaContext(spaceKey), key);
        if (optionMapObject == null) return new HashMap<>();

        Map<String, Map<String, String>> optionMap = (Map<String, Map<String, String>>) optionMapObject;
        return new HashMap<>(optionMap);
    }
}
