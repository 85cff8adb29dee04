/*
 * Reads lozenge-option dropdown sets from Bandana under fixed keys, one for the global context and
 * one for a space's context. These are the same strings as DropdownSetDatabase's status-set
 * constants. A missing value gives an unmodifiable empty list; otherwise the stored list is cast
 * unchecked and returned as a new, modifiable ArrayList.
 */
package eps.focuspro.database;

import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;

import eps.focuspro.DropdownSet.DropdownSet;
import eps.focuspro.DropdownSet.Options.LozengeOption;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Deprecated
public class DropdownSetLozengeDatabase {

    private final BandanaManager bandanaManager;


    public DropdownSetLozengeDatabase(BandanaManager bandanaManager) {
        this.bandanaManager = bandanaManager;
    }


    public List<DropdownSet<LozengeOption>> getGlobalDropdownSets() {
        Object dropdownObject = bandanaManager.getValue(new ConfluenceBandanaContext(),
                "edm-config-status-sets");
        if (dropdownObject == null) {
            return Collections.emptyList();
        }
        List<DropdownSet<LozengeOption>> dropdownSets = (List<DropdownSet<LozengeOption>>) dropdownObject;
        return new ArrayList<>(dropdownSets);
    }

    public List<DropdownSet<LozengeOption>> getSpaceDropdownSets(String spaceKey) {
        // The context is built from spaceKey, so each space has its own entry under this same key.
        Object dropdownObject = bandanaManager.getValue(new ConfluenceBandanaContext(spaceKey),
                "edm-space-config-status-sets");
        if (dropdownObject == null) {
            return Collections.emptyList();
        }
        List<DropdownSet<LozengeOption>> dropdownSets = (List<DropdownSet<LozengeOption>>) dropdownObject;
        return new ArrayList<>(dropdownSets);
    }
}
