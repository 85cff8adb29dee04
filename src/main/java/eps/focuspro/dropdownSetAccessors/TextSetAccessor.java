/*
 * Keeps text dropdown sets in a DropdownSetDatabase, under one key for global sets and another for
 * space sets. Single-set lookups scan the loaded list by id and return null when nothing matches.
 * Saves and deletes load the list, change it in memory and write the full list back under the same
 * key. A combined lookup prefers the space set over a global one with the same id.
 */
package eps.focuspro.dropdownSetAccessors;

import eps.focuspro.DropdownSet.DropdownSet;
import eps.focuspro.DropdownSet.Options.TextOption;
import eps.focuspro.database.DropdownSetDatabase;

import java.util.List;

@Deprecated
public class TextSetAccessor {
    private final DropdownSetDatabase<TextOption> dropdownSetDatabase;

    public TextSetAccessor(
            DropdownSetDatabase<TextOption> dropdownSetDatabase
    ) {
        this.dropdownSetDatabase = dropdownSetDatabase;
    }

    public List<DropdownSet<TextOption>> getGlobalDropdownSets() {
        return dropdownSetDatabase.getGlobalDropdownSets("edm-config-text-sets");
    }

    public List<DropdownSet<TextOption>> getSpaceDropdownSets(String spaceKey) {
        return dropdownSetDatabase.getSpaceDropdownSets(spaceKey, "edm-space-config-text-sets");
    }

    public List<DropdownSet<TextOption>> getAllDropdownSets(String spaceKey) {
        List<DropdownSet<TextOption>> adminConfigDropdownSets = getGlobalDropdownSets();
        // Appends the space sets to the global list returned by the database, so that list must
        // accept additions.
        adminConfigDropdownSets.addAll(getSpaceDropdownSets(spaceKey));

        return adminConfigDropdownSets;
    }

    public DropdownSet<TextOption> getSingleGlobalDropdownSet(String id) {
        // Reads the same key as getGlobalDropdownSets, so both see the same sets.
        List<DropdownSet<TextOption>> dropdownSets = dropdownSetDatabase.getGlobalDropdownSets("edm-config-text-sets");

        for(DropdownSet<TextOption> dropdownSet:dropdownSets) {
            if(dropdownSet.getId().equals(id)) {
                return dropdownSet;
            }
        }
        return null;
    }

    public DropdownSet<TextOption> getSingleSpaceDropdownSet(String spaceKey, String id) {
        List<DropdownSet<TextOption>> dropdownSets = getSpaceDropdownSets(spaceKey);

        for(DropdownSet<TextOption> dropdownSet:dropdownSets) {
            if(dropdownSet.getId().equals(id)) {
                return dropdownSet;
            }
        }
        return null;
    }

    /**
     * For example, when an id is present in both the space list and the global list, the space set
     * is returned; the global list is read only when the space has no match.
     */
    public DropdownSet<TextOption> getSingleDropdownSetFromAllDatabases(String id, String spaceKey) {
        DropdownSet<TextOption> dropdownSet = getSingleSpaceDropdownSet(spaceKey, id);
        if(dropdownSet == null) {
            dropdownSet = getSingleGlobalDropdownSet(id);
        }
        return dropdownSet;
    }

    /**
     * Saves one set. Any stored set with the same id is dropped and the new one is appended, so
     * saving twice leaves one copy, at the end of the list.
     */
    public void saveGlobalDropdownSets(DropdownSet<TextOption> set) {
        List<DropdownSet<TextOption>> adminConfigDropdownSets = getGlobalDropdownSets();

        if(!adminConfigDropdownSets.isEmpty()) {
            adminConfigDropdownSets.removeIf(oldSet -> oldSet.getId().equals(set.getId()));
        }

        adminConfigDropdownSets.add(set);
        dropdownSetDatabase.saveGlobalDropdownSets(adminConfigDropdownSets, "edm-config-text-sets");
    }

    /**
     * Applies the same replace-then-append step to the space's list; a new id simply adds a set.
     */
    public void saveSpaceDropdownSet(String spaceKey, DropdownSet<TextOption> set) {
        List<DropdownSet<TextOption>> spaceConfigDropdownSets = getSpaceDropdownSets(spaceKey);
        spaceConfigDropdownSets.removeIf(oldSet -> oldSet.getId().equals(set.getId()));
        spaceConfigDropdownSets.add(set);
        dropdownSetDatabase.saveSpaceDropdownSets(spaceKey,spaceConfigDropdownSets,"edm-space-config-text-sets");
    }

    public void deleteGlobalDropdownSet(String id) {
        List<DropdownSet<TextOption>> globalDropdownSets = getGlobalDropdownSets();
        globalDropdownSets.removeIf(oldSet -> oldSet.getId().equals(id));
        dropdownSetDatabase.saveGlobalDropdownSets(globalDropdownSets,"edm-config-text-sets");
    }

    /**
     * Removes every set with the id, then rewrites the space's list even if nothing matched.
     */
    public void deleteSpaceDropdownSet(String spaceKey, String id) {
        List<DropdownSet<TextOption>> spaceDropdownSets = getSpaceDropdownSets(spaceKey);
        spaceDropdownSets.removeIf(oldSet -> oldSet.getId().equals(id));
        dropdownSetDatabase.saveSpaceDropdownSets(spaceKey,spaceDropdownSets,"edm-space-config-text-sets");
    }
}
