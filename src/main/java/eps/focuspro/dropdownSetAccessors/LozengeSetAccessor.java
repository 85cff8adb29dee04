/*
 * Reads and writes lozenge dropdown sets through a DropdownSetDatabase, with global sets stored
 * under one key and each space's sets under another. Every lookup loads the full list and scans it
 * for the id. Every save or delete loads the full list, changes it in memory and writes the whole
 * list back. Lookups across both stores check the space first.
 */
package eps.focuspro.dropdownSetAccessors;

import eps.focuspro.DropdownSet.DropdownSet;
import eps.focuspro.DropdownSet.Options.LozengeOption;
import eps.focuspro.database.DropdownSetDatabase;

import java.util.List;

@Deprecated
public class LozengeSetAccessor {
    private final DropdownSetDatabase<LozengeOption> dropdownSetDatabase;

    public LozengeSetAccessor(
            DropdownSetDatabase<LozengeOption> dropdownSetDatabase
    ) {
        this.dropdownSetDatabase = dropdownSetDatabase;
    }

    public List<DropdownSet<LozengeOption>> getGlobalDropdownSets() {
        return dropdownSetDatabase.getGlobalDropdownSets("edm-config-status-sets");
    }

    public List<DropdownSet<LozengeOption>> getSpaceDropdownSets(String spaceKey) {
        return dropdownSetDatabase.getSpaceDropdownSets(spaceKey, "edm-space-config-status-sets");
    }

    /**
     * Global sets come first, then the space's. The list returned for the global key is appended
     * to in place, so it must be a mutable list.
     */
    public List<DropdownSet<LozengeOption>> getAllDropdownSets(String spaceKey) {
        List<DropdownSet<LozengeOption>> globalDropdownSets = getGlobalDropdownSets();
        globalDropdownSets.addAll(getSpaceDropdownSets(spaceKey));
        return globalDropdownSets;
    }

    public DropdownSet<LozengeOption> getSingleGlobalDropdownSet(String id) {
        List<DropdownSet<LozengeOption>> dropdownSets = getGlobalDropdownSets();

        for(DropdownSet<LozengeOption> dropdownSet:dropdownSets) {
            // The first set whose id matches is returned; null means no global set has that id.
            if(dropdownSet.getId().equals(id)) {
                return dropdownSet;
            }
        }
        return null;
    }

    public DropdownSet<LozengeOption> getSingleSpaceDropdownSet(String spaceKey, String id) {
        List<DropdownSet<LozengeOption>> dropdownSets = getSpaceDropdownSets(spaceKey);

        for(DropdownSet<LozengeOption> dropdownSet:dropdownSets) {
            if(dropdownSet.getId().equals(id)) {
                return dropdownSet;
            }
        }
        return null;
    }

    /**
     * Space sets take precedence: if an id exists in both the space list and the global list, the
     * space version is returned. The result is null only when neither list has the id.
     */
    public DropdownSet<LozengeOption> getSingleDropdownSetFromAllDatabases(String id, String spaceKey) {
        DropdownSet<LozengeOption> dropdownSet = getSingleSpaceDropdownSet(spaceKey, id);
        if(dropdownSet == null) {
            dropdownSet = getSingleGlobalDropdownSet(id);
        }
        return dropdownSet;
    }

    /**
     * A set with the same id is removed before the new one is appended, so an updated set moves to
     * the end of the list.
     */
    public void saveGlobalDropdownSet(DropdownSet<LozengeOption> set) {
        List<DropdownSet<LozengeOption>> globalDropdownSets = getGlobalDropdownSets();

        if(!globalDropdownSets.isEmpty()) {
            globalDropdownSets.removeIf(oldSet -> oldSet.getId().equals(set.getId()));
        }

        globalDropdownSets.add(set);
        dropdownSetDatabase.saveGlobalDropdownSets(globalDropdownSets,"edm-config-status-sets");
    }

    public void saveSpaceDropdownSet(String spaceKey, DropdownSet<LozengeOption> set) {
        List<DropdownSet<LozengeOption>> spaceDropdownSets = getSpaceDropdownSets(spaceKey);
        spaceDropdownSets.removeIf(oldSet -> oldSet.getId().equals(set.getId()));
        spaceDropdownSets.add(set);
        dropdownSetDatabase.saveSpaceDropdownSets(spaceKey, spaceDropdownSets, "edm-space-config-status-sets");
    }

    /**
     * An unknown id leaves the list unchanged, but the list is still written back.
     */
    public void deleteGlobalDropdownSet(String id) {
        List<DropdownSet<LozengeOption>> globalDropdownSets = getGlobalDropdownSets();
        globalDropdownSets.removeIf(oldSet -> oldSet.getId().equals(id));
        dropdownSetDatabase.saveGlobalDropdownSets(globalDropdownSets,"edm-config-status-sets");
    }

    public void deleteSpaceDropdownSet(String spaceKey, String id) {
        List<DropdownSet<LozengeOption>> spaceDropdownSets = getSpaceDropdownSets(spaceKey);
        spaceDropdownSets.removeIf(oldSet -> oldSet.getId().equals(id));
        dropdownSetDatabase.saveSpaceDropdownSets(spaceKey, spaceDropdownSets, "edm-space-config-status-sets");
    }
}
