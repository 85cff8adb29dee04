/*
 * Finds, for one space, the alphabetically first set name that more than one set shares, and
 * returns all sets with that name. Lozenge and text sets are searched separately. Each name tried
 * costs another full entity scan through the accessor.
 */
package eps.focuspro.fix;

import eps.focuspro.DropdownSet.DropdownSet;
import eps.focuspro.DropdownSet.Option;
import eps.focuspro.DropdownSet.Options.LozengeOption;
import eps.focuspro.DropdownSet.Options.TextOption;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class DuplicationFinder {

    private DuplicatedSetAccessor duplicatedSetAccessor;

    public DuplicationFinder(DuplicatedSetAccessor duplicatedSetAccessor){
        this.duplicatedSetAccessor = duplicatedSetAccessor;
    }

    public List<DropdownSet<LozengeOption>> getFirstDuplicatedStatusSetList(String spaceKey) {
        Set<String> setNames = duplicatedSetAccessor.getAllLozengeSetNames(spaceKey);
        // Sorting makes the result deterministic: if "B" has 2 sets and "A" has 3, the "A" group
        // is returned even when "B" was seen first.
        for (String setName : getSortedNames(setNames)){
            List<DropdownSet<LozengeOption>> sets = duplicatedSetAccessor.getLozengeSetsByName(setName, spaceKey);
            if (isDuplicated(sets)) return sets;
        }
        // Returns null rather than an empty list when no name is duplicated, so callers must check
        // for null.
        return null;
    }

    public List<DropdownSet<TextOption>> getFirstDuplicatedTextSetList(String spaceKey){
        Set<String> setNames = duplicatedSetAccessor.getAllTextSetNames(spaceKey);
        for (String setName : getSortedNames(setNames)){
            List<DropdownSet<TextOption>> sets = duplicatedSetAccessor.getTextSetsByName(setName, spaceKey);
            if (isDuplicated(sets)) return sets;
        }
        return null;
    }

    private <T extends Option> boolean isDuplicated(List<DropdownSet<T>> sets){
        // A name held by a single set is not a duplicate; two or more sets are needed.
        return sets.size() > 1;
    }

    private List<String> getSortedNames(Set<String> setNames) {
        List<String> sortedNames = new ArrayList<>(setNames);
        Collections.sort(sortedNames);
        return sortedNames;
    }


}
