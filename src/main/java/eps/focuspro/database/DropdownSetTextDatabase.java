/*
 * Reads text-option dropdown sets from Bandana, globally or for one space, under fixed keys
 * matching DropdownSetDatabase's text-set constants. Nothing stored gives an unmodifiable empty
 * list; otherwise the stored list is cast unchecked and copied into a new ArrayList.
 */
package eps.focuspro.database;

import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;

import eps.focuspro.DropdownSet.DropdownSet;
import eps.focuspro.DropdownSet.Options.TextOption;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Deprecated
public class DropdownSetTextDatabase {

    private final BandanaManager bandanaManager;


    public DropdownSetTextDatabase(BandanaManager bandanaManager) {
        this.bandanaManager = bandanaManager;
    }

    public List<DropdownSet<TextOption>> getGlobalDropdownSets() {
        Object dropdownObject = bandanaManager.getValue(new ConfluenceBandanaContext(),
                "edm-config-text-sets");
        if (dropdownObject == null) return Collections.emptyList();
        // A stored value that is not a List throws ClassCastException here, while elements of
        // another option type only fail once a caller reads them as TextOption.
        List<DropdownSet<TextOption>> dropdownSets = (List<DropdownSet<TextOption>>) dropdownObject; //Need to suppress warning
        return new ArrayList<>(dropdownSets);
    }

    public List<DropdownSet<TextOption>> getSpaceDropdownSets(String spaceKey) {
        Object dropdownObject = bandanaManager.getValue(new ConfluenceBandanaContext(spaceKey),
                "edm-space-config-text-sets");
        if (dropdownObject == null) return Collections.emptyList();

        List<DropdownSet<TextOption>> dropdownSets = (List<DropdownSet<TextOption>>) dropdownObject; //Need to suppress warning
        return new ArrayList<>(dropdownSets);
    }

}
