/*
 * Reads dropdown sets kept in Bandana, either in the global context or in one space's context,
 * under a key the caller passes, such as the four constants here. If the key holds nothing, each
 * reader returns an empty, unmodifiable list. Otherwise it returns a new ArrayList holding the
 * stored sets. Only the list is copied, so the sets themselves are the same objects Bandana
 * returned.
 */
package eps.focuspro.database;

import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;

import eps.focuspro.DropdownSet.DropdownSet;
import eps.focuspro.DropdownSet.Option;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reads the old Bandana-stored dropdown sets. Do not base new code on it.
 * @param <T> the type of Option inside the object
 */

@Deprecated
public class DropdownSetDatabase<T extends Option> {

    private final BandanaManager bandanaManager;
    public static final String EDM_GLOBAL_STATUS_SETS = "edm-config-status-sets";
    public static final String EDM_GLOBAL_TEXT_SETS = "edm-config-text-sets";

    public static final String EDM_SPACE_STATUS_SETS = "edm-space-config-status-sets";
    public static final String EDM_SPACE_TEXT_SETS = "edm-space-config-text-sets";

    public DropdownSetDatabase(BandanaManager bandanaManager) {
        this.bandanaManager = bandanaManager;
    }

    public List<DropdownSet<T>> getGlobalDropdownSets(String key) {
        Object dropdownObject = bandanaManager.getValue(new ConfluenceBandanaContext(), key);
        if (dropdownObject == null) return Collections.emptyList();
        // Unchecked cast. A stored value that is not a List fails here with ClassCastException,
        // while elements of another type only fail when a caller reads them.
        List<DropdownSet<T>> dropdownSets = (List<DropdownSet<T>>) dropdownObject; //Need to suppress warning
        return new ArrayList<>(dropdownSets);
    }

    public List<DropdownSet<T>> getSpaceDropdownSets(String spaceKey, String key) {
        Object dropdownObject = bandanaManager.getValue(new ConfluenceBandanaContext(spaceKey), key);
        if (dropdownObject == null) {
            return Collections.emptyList();
        }
        List<DropdownSet<T>> dropdownSets = (List<DropdownSet<T>>) dropdownObject; //Need to suppress warning
        return new ArrayList<>(dropdownSets);
    }
}
