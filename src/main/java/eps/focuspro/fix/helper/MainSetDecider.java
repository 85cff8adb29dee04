/*
 * Chooses the main set among same-named sets: the one whose id has the highest search result
 * count. It then merges into that set every option whose name it lacks from the other sets. The
 * input list is mutated so that only the sets to be replaced remain.
 */
package eps.focuspro.fix.helper;

import eps.focuspro.DropdownSet.DropdownSet;
import eps.focuspro.DropdownSet.Option;
import eps.focuspro.search.PageSearcher;

import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class MainSetDecider {

    private final PageSearcher pageSearcher;

    public MainSetDecider(PageSearcher pageSearcher){
        this.pageSearcher = pageSearcher;
    }

    public <T extends Option> DropdownSet<T> getMainSet(List<DropdownSet<T>> setList){
        Comparator<DropdownSet<T>> comparator = getComparator();
        // Stream.max keeps the earlier set on ties, so counts 3, 5, 5 select the second set.
        // orElse evaluates setList.get(0) eagerly, so an empty list throws
        // IndexOutOfBoundsException.
        DropdownSet<T> decidedSet = setList.stream().max(comparator).orElse(setList.get(0));

        return computeNewMainSet(setList, decidedSet);
    }

    private <T extends Option> Comparator<DropdownSet<T>> getComparator() {
        // The searcher is queried for each comparison, so one set's count may be fetched more than
        // once.
        return Comparator.comparing(set-> pageSearcher.getSearchResultCountForSetId(set.getId()));
    }

    private <T extends Option> DropdownSet<T> computeNewMainSet(List<DropdownSet<T>> list, DropdownSet<T> main) {
        String mainSetId = main.getId();
        list.removeIf(set->set.getId().equals(mainSetId));
        for( DropdownSet<T> unusedSet : list){
            // The names are rebuilt from the current main set for each unused set, so options
            // added from an earlier set are not added twice.
            Set<String> optionNames = getOptionNamesAsSet(main);
            for (T option : unusedSet.getOptionsList()){
                if(!optionNames.contains(option.getName())){
                    // The new name is recorded immediately so that a repeated name within the same
                    // unused set is skipped. Example: with main {Open, Done} and unused {Done,
                    // Blocked}, only Blocked is appended.
                    optionNames.add(option.getName());
                    main = addOptionToDropdownSet(main, option);
                }
            }
        }
        return main;
    }

    private <T extends Option> DropdownSet<T> addOptionToDropdownSet(DropdownSet<T> main, T option) {
        List<T> options = main.getOptionsList();
        options.add(option);
        // Appends to the list from getOptionsList and wraps it in a new DropdownSet that keeps the
        // main id and name.
        return new DropdownSet<>(main.getId(), main.getName(), options);
    }

    private <T extends Option> Set<String> getOptionNamesAsSet(DropdownSet<T> set) {
        return set.getOptionsList().stream().map(Option::getName).collect(Collectors.toSet());
    }
}
