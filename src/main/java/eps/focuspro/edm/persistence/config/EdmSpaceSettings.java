/*
 * Holder for one space's settings: its key, its CSS class list and its permitted group list.
 * Values are stored exactly as given, with no null replacement, and EdmConfigDao builds these
 * objects on reads and consumes them on saves.
 */
package eps.focuspro.edm.persistence.config;

import java.util.List;

public class EdmSpaceSettings {

    private final List<String> cssClasses;
    private final List<String> permittedGroups;
    private final String spaceKey;

    public EdmSpaceSettings(String spaceKey, List<String> cssClasses, List<String> permittedGroups) {
        this.spaceKey = spaceKey;
        this.cssClasses = cssClasses;
        this.permittedGroups = permittedGroups;
    }

    public String getSpaceKey() {
        return spaceKey;
    }

    public List<String> getCssClasses() {
        return cssClasses;
    }

    public List<String> getPermittedGroups() {
        return permittedGroups;
    }
}
