/*
 * Immutable holder for the global settings: three default CSS class strings, three flags, a list
 * of CSS classes and a list of permitted groups. The constructor replaces a null CSS class string
 * with "", so those three getters never return null. The two lists are kept as the references
 * passed in, so a null list stays null.
 */
package eps.focuspro.edm.persistence.config;

import java.util.List;

public class EdmGlobalSettings {
    private final List<String> cssClasses;
    private final List<String> permittedGroups;
    private final String defaultEditModeCssClass;
    private final String defaultNonPredefinedCssClass;
    private final String defaultPredefinedCssClass;
    private final boolean isSuppressNotifications;
    private final boolean isAllowAnonymous;
    private final boolean isAllowWithoutEditPermission;

    /**
     * Parameter order differs from field order: the three strings come first, then the three
     * flags, then the two lists. Callers in EdmConfigDao pass the arguments in this order.
     */
    public EdmGlobalSettings(String defaultEditModeCssClass, String defaultNonPredefinedCssClass, String defaultPredefinedCssClass, boolean isSuppressNotifications, boolean isAllowAnonymous, boolean isAllowWithoutEditPermission, List<String> cssClasses, List<String> permittedGroups) {
        this.cssClasses = cssClasses;
        this.permittedGroups = permittedGroups;
        // Without this, a config row with an empty default class column would produce a null here.
        this.defaultEditModeCssClass = eliminateNull(defaultEditModeCssClass);
        this.defaultNonPredefinedCssClass = eliminateNull(defaultNonPredefinedCssClass);
        this.defaultPredefinedCssClass = eliminateNull(defaultPredefinedCssClass);
        this.isSuppressNotifications = isSuppressNotifications;
        this.isAllowAnonymous = isAllowAnonymous;
        this.isAllowWithoutEditPermission = isAllowWithoutEditPermission;
    }

    public String getDefaultNonPredefinedCssClass() {
        return defaultNonPredefinedCssClass;
    }

    public String getDefaultEditModeCssClass() {
        return defaultEditModeCssClass;
    }

    public String getDefaultPredefinedCssClass() {
        return defaultPredefinedCssClass;
    }
    
    public boolean isSuppressNotifications() {
        return isSuppressNotifications;
    }

    public boolean isAllowAnonymous() {
        return isAllowAnonymous;
    }
    
    public boolean isAllowWithoutEditPermission() {
        return isAllowWithoutEditPermission;
    }

    public List<String> getCssClasses() {
        return cssClasses;
    }

    public List<String> getPermittedGroups() {
        return permittedGroups;
    }

    /**
     * Maps null to "" and returns any other value unchanged, including blank strings.
     */
    private String eliminateNull(String value) {
        if(value == null) {
            return "";
        }
        return value;
    }
}
