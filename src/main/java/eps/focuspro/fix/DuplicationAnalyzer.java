/*
 * Turns one group of same-named sets into a ResolveInstantiation. MainSetDecider picks and
 * enriches the main set, leaving only the other sets in the list. Pages referring to those other
 * sets are then looked up. IdMapper finally maps their set and option ids onto the main set.
 */
package eps.focuspro.fix;

import eps.focuspro.DropdownSet.DropdownSet;
import eps.focuspro.DropdownSet.Option;
import eps.focuspro.fix.helper.MainSetDecider;
import eps.focuspro.search.PageSearcher;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DuplicationAnalyzer {

    private MainSetDecider mainSetDecider;
    private IdMapper idMapper;
    private PageSearcher pageSearcher;
    private static final Logger log = LoggerFactory.getLogger(DuplicationAnalyzer.class);

    public DuplicationAnalyzer(MainSetDecider mainSetDecider, IdMapper idMapper, PageSearcher pageSearcher){
        this.mainSetDecider = mainSetDecider;
        this.idMapper = idMapper;
        this.pageSearcher = pageSearcher;
    }

    /**
     * Mutates the caller's list: afterwards it holds only the sets being replaced, and that same
     * list instance is stored in the result.
     */
    public <T extends Option> ResolveInstantiation<T> createUpdateInstantiation(List<DropdownSet<T>> sets){
        DropdownSet<T> mainSet = mainSetDecider.getMainSet(sets);
        log.info("The main set is the set with the id:" + mainSet.getId());
        // Matching is by id, not identity, because getMainSet may return a new DropdownSet object
        // that keeps the chosen set's id.
        sets.removeIf(set -> set.getId().equals(mainSet.getId()));
        // Pages are looked up only for the sets being replaced, since only their references need
        // rewriting.
        Map<String, Set<String>> affectedPages = getAffectedPages(sets);
        Map<String,String> setMapping = idMapper.createSetMapping(mainSet, sets);
        Map<String,String> optionsMapping = idMapper.createOptionsMapping(mainSet, sets);
        return new ResolveInstantiation<>(affectedPages,setMapping, optionsMapping, mainSet, sets);
    }

    private <T extends Option> Map<String, Set<String>> getAffectedPages(List<DropdownSet<T>> sets){
        Set<String> setIds = getSetIds(sets);
        return pageSearcher.getPagesMappingForSetIds(setIds);
    }

    private <T extends Option> Set<String> getSetIds(List<DropdownSet<T>> sets) {
        // Collecting into a HashSet drops repeated ids before the page search.
        Set<String> ids = new HashSet<>();
        sets.forEach(set -> {
            ids.add(set.getId());
        });
        return ids;
    }
}
