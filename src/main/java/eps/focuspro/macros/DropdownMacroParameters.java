/*
 * Holds the macro parameter keys shared by the dropdown macros, together with tests that classify
 * a macro by its name.
 */
package eps.focuspro.macros;

public class DropdownMacroParameters {

    public static final String CURRENT_OPTION_VALUE = "current-option-value";

    public static final String OPTION_ID = "option-id";

    public static final String DROPDOWN_SET_ID = "set-id";

    public static final String SEPARATOR = "separator";

    public static final String LOCKED_IN_CONTENT_REFERENCE = "locked-in-page-property-report";


    /**
     * Both the predefined macro name and the edit-mode macro name count as standard.
     */
    public boolean isStandardDropdown(String name) {
        return "easy-dropdown-menu-predefined".equals(name) || "easy-dropdown-menu-edit-mode".equals(name);
    }

    public boolean isNonPredefinedDropdown(String name) {
        return "easy-dropdown-menu".equals(name);
    }

    public boolean isStatusDropdown(String name) {
        return "easy-dropdown-menu-status".equals(name);
    }

    public boolean isPageProperty(String name) {
        return "details".equals(name);
    }

    /**
     * The non-predefined dropdown macro and the 'details' page-properties macro are not counted
     * here.
     */
    public boolean isEdmMacro(String name) {
        return isStandardDropdown(name) || isStatusDropdown(name);
    }


}
