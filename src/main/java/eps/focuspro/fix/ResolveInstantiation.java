/*
 * Holds the outcome of analysing one duplicate group: the main set, the sets to replace, the
 * affected pages, and the set and option id tables. The getters return the stored collections
 * themselves, so a change made through one is seen by every other holder.
 */
package eps.focuspro.fix;

import eps.focuspro.DropdownSet.DropdownSet;
import eps.focuspro.DropdownSet.Option;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class ResolveInstantiation<T extends Option> {

    /**
     * Page mapping exactly as the page searcher returned it for the ids of the sets being
     * replaced.
     */
    private Map<String, Set<String>> affectedPagesMapping;
    /**
     * Old set id to main set id.
     */
    private Map<String, String> setMapping;
    /**
     * Old option id to the id of the same-named main option; unmatched options are absent.
     */
    private Map<String, String> optionsMapping;
    private DropdownSet<T> mainSet;
    /**
     * The same list instance the analyzer mutated, without the main set.
     */
    private List<DropdownSet<T>> unusedSets;

    public ResolveInstantiation(Map<String, Set<String>> affectedPagesMapping, Map<String, String> setMapping, Map<String, String> optionsMapping, DropdownSet<T> mainSet, List<DropdownSet<T>> unusedSets) {
        this.affectedPagesMapping = affectedPagesMapping;
        this.setMapping = setMapping;
        this.optionsMapping = optionsMapping;
        this.mainSet = mainSet;
        this.unusedSets = unusedSets;
    }

    public Map<String, String> getOptionsMapping() {
        return optionsMapping;
    }

    public Map<String, String> getSetMapping() {
        return setMapping;
    }

    public Map<String, Set<String>> getAffectedPagesMapping() {
        return affectedPagesMapping;
    }

    public List<DropdownSet<T>> getUnusedSets() {
        return unusedSets;
    }

    public DropdownSet<T> getMainSet(){
        return mainSet;
    }
}
