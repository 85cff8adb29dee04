/*
 * Merges permitted group names from three sources into one list: the global settings, the given
 * space's settings and the macro's "permitted-groups" parameter. collect unions the three sources
 * in a HashSet, so repeated names appear once and the order of the result is not defined.
 */
package eps.focuspro.configui;

import eps.focuspro.edm.persistence.config.EdmGlobalSettings;
import eps.focuspro.edm.persistence.config.EdmSettingsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PermittedGroupsCollector {

    private final EdmSettingsManager edmSettingsManager;

    public PermittedGroupsCollector(EdmSettingsManager edmSettingsManager) {
        this.edmSettingsManager = edmSettingsManager;
    }

    public List<String> collect(Map<String, String> parameters, String spaceKey, EdmGlobalSettings globalEdmConfig) {
        Set<String> allGroups = new HashSet<>(globalEdmConfig.getPermittedGroups());
        allGroups.addAll(getGroupsFromSpaceSettings(spaceKey));
        allGroups.addAll(getGroupsFromMacro(parameters));
        // The list is copied from the set, so its order follows the HashSet and not the order of
        // the sources.
        return new ArrayList<>(allGroups);
    }

    public List<String> getGroupsFromSpaceSettings(String spaceKey) {
        return edmSettingsManager.getSpaceSettings(spaceKey).getPermittedGroups();
    }

    private List<String> getGroupsFromMacro(Map<String, String> parameters) {
        // "a,b" becomes ["a","b"]. Parts are not trimmed, so "a, b" yields "a" and " b" as two
        // distinct names.
        String groupsFromMacroString = parameters.get("permitted-groups");
        if(groupsFromMacroString==null) {
            // A missing parameter contributes no groups.
            return new ArrayList<>();
        } else {
            return Arrays.asList(groupsFromMacroString.split(","));
        }
    }
}
