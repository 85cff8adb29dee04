/*
 * Reads four per-space values from Bandana storage, each under a fixed key in the context of the
 * given space key: lozenge settings, groups, options and CSS classes. Every loader returns a new
 * empty collection when nothing is stored, and otherwise casts the stored object without checking
 * its element types. The class only reads; nothing here writes these keys.
 */
package eps.focuspro.configui.spaceconfig;

import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Deprecated
public class SpaceSettings {

    /**
     * The Bandana keys are fixed strings, and each is read per space through a
     * ConfluenceBandanaContext built from the space key.
     */
    private static final String EDM_LOZENGE_SPACE_PACK = "edm-lozenge-space-pack";
    private static final String EDM_GROUPS_SPACE_PACK = "edm-groups-space-pack";
    private static final String EDM_OPTIONS_SPACE_PACK = "edm-options-space-pack";
    private static final String EDM_CSSCLASSES_SPACE_PACK = "edm-css-classes-space-pack";
    private final BandanaManager bandanaManager;

    public SpaceSettings(BandanaManager bandanaManager) {
        this.bandanaManager = bandanaManager;
    }

    @SuppressWarnings("unchecked")
    public Map<String, Map<String, String>> loadLozenge(String spaceKey) {
        final Object lozengeObject = this.bandanaManager.getValue(new ConfluenceBandanaContext(spaceKey), EDM_LOZENGE_SPACE_PACK);
        // The empty map is new for each call and is not stored back, so changes to it are not
        // persisted.
        if (lozengeObject == null) {
            return new HashMap<>();
        }
        // Only the outer Map type is checked at runtime. Because of generic erasure, a mismatch in
        // the nested value types shows up later, when entries are read.
        return (Map<String, Map<String, String>>) lozengeObject;
    }

    @SuppressWarnings("unchecked")
    public List<String> loadGroups(String spaceKey) {
        final Object groupsObject = this.bandanaManager.getValue(new ConfluenceBandanaContext(spaceKey), EDM_GROUPS_SPACE_PACK);
        if (groupsObject == null) {
            return new ArrayList<>();
        }
        // As with the maps, only the List type is checked. An element that is not a String fails
        // where it is used.
        return (List<String>) groupsObject;
    }

    @SuppressWarnings("unchecked")
    public Map<String, String> loadOptions(String spaceKey) {
        final Object optionsObject = this.bandanaManager.getValue(new ConfluenceBandanaContext(spaceKey), EDM_OPTIONS_SPACE_PACK);
        if (optionsObject == null) {
            return new HashMap<>();
        }
        return (Map<String, String>) optionsObject;
    }

    @SuppressWarnings("unchecked")
    public List<String> loadCss(String spaceKey) {
        final Object cssObject = this.bandanaManager.getValue(new ConfluenceBandanaContext(spaceKey), EDM_CSSCLASSES_SPACE_PACK);
        if (cssObject == null) {
            return new ArrayList<>();
        }
        return (List<String>) cssObject;
    }

}
