/*
 * Builds id translation tables from sets being replaced onto the main set, matching options by
 * name.
 */
package eps.focuspro.fix;

import eps.focuspro.DropdownSet.DropdownSet;
import eps.focuspro.DropdownSet.Option;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class IdMapper {

    /**
     * @return a map with oldOptionID -> newOptionId
     */
    public <T extends Option> Map<String, String> createOptionsMapping(DropdownSet<T> main, List<DropdownSet<T>> unused) {
        // Both methods first remove the main set from the caller's list in place, so it never maps
        // onto itself. For example, an unused option "o7" named "Done" and a main option "m2"
        // named "Done" give "o7" -> "m2". Options with no same-named main option get no entry. If
        // the main set holds two options with one name, the later one wins because put overwrites.
        unused.removeIf(set -> set.getId().equals(main.getId()));
        Map<String, String> mapping = new HashMap<>();
        List<T> mainOptions = main.getOptionsList();
        for (DropdownSet<T> dropdownSet : unused) {
            for (T option : dropdownSet.getOptionsList()) {
                for (T mainOption : mainOptions) {
                    if (mainOption.getName().equals(option.getName())) {
                        mapping.put(option.getId(), mainOption.getId());
                    }
                }
            }
        }
        return mapping;
    }

    /**
     * @return a map with old setID -> new setID
     */
    public <T extends Option> Map<String,String> createSetMapping(DropdownSet<T> main, List<DropdownSet<T>> unused){
        unused.removeIf(set -> set.getId().equals(main.getId()));
        // Every old set id maps to the main set id; Collectors.toMap throws IllegalStateException
        // if two remaining sets share an id.
        return unused.stream().collect(Collectors.toMap(DropdownSet::getId, set->main.getId()));
    }
}
