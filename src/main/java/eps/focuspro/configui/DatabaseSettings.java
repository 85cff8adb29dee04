/*
 * Deprecated settings bean holding CSS values, default CSS classes, dropdown and lozenge option
 * maps, permitted groups, three permission flags and a schema version. Every String, List or Map
 * getter returns an empty value instead of null. Those fallbacks are new objects that are not
 * stored in the field, so changes made to them are lost. Setters store the argument directly, and
 * getOldCssSettings gathers six CSS strings into one map keyed by field name.
 */
package eps.focuspro.configui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Deprecated()
@SuppressWarnings({"UnusedDeclaration", "SpringJavaAutowiredMembersInspection"})
public class DatabaseSettings {
    // This and the next five fields are the values collected by getOldCssSettings.
    private String cssColorValidValue;
    private String cssColorInvalidValue;
    private String cssDropdownMenuPredefined;
    private String cssDropdownMenu;
    private String cssEditModeValid;
    private String cssEditModeInvalid;
    // The three default CSS class names, each read back as an empty string when unset.
    private String defaultEditModeCss;
    private String defaultNonPredifinedCss;
    private String defaultPredefinedCss;
    private String editModeTextNoValue;
    private String defaultDropdownOptions;
    private Map<String, String> dropdownOptionsMap;
    private Map<String, Map<String, String>> configStatusOptions;
    private List<String> permittedGroupNames;
    private List<String> cssClasses;
    private Map<String, String> lozengeSetMapping;
    private Map<String, Map<String, String>> lozengeOptionsMapping;
    // The three flags are primitives, so they read false until set.
    private boolean suppressNotifications;
    private boolean allowAnonymous;
    private boolean allowWithoutEditPermissions;
    private int schemaVersion;

    // A null field yields a new empty ArrayList on each call, so adding to the result changes
    // nothing here; call the setter to keep a list.
    public List<String> getPermittedGroupNames() {
        return permittedGroupNames != null ? permittedGroupNames : new ArrayList<>();
    }

    public void setPermittedGroupNames(List<String> permittedGroupNames) {
        this.permittedGroupNames = permittedGroupNames;
    }

    // Same fallback as the group list: a fresh empty HashMap that is never stored.
    public Map<String, String> getDropdownOptionsMap() {
        return dropdownOptionsMap != null ? dropdownOptionsMap : new HashMap<>();
    }

    public void setDropdownOptionsMap(Map<String, String> dropdownOptionsMap) {
        this.dropdownOptionsMap = dropdownOptionsMap;
    }

    // Only the outer map is replaced when null; inner maps are returned as stored.
    public Map<String, Map<String, String>> getConfigStatusOptions() {
        return configStatusOptions != null ? configStatusOptions : new HashMap<>();
    }

    public void setConfigStatusOptions(Map<String, Map<String, String>> configStatusOptions) {
        this.configStatusOptions = configStatusOptions;
    }

    // Null and an explicit empty string read the same here and in every other String getter of
    // this class.
    public String getCssColorValidValue() {
        return cssColorValidValue != null ? cssColorValidValue : "";
    }

    public void setCssColorValidValue(String cssColorValidValue) {
        this.cssColorValidValue = cssColorValidValue;
    }

    public String getCssColorInvalidValue() {
        return cssColorInvalidValue != null ? cssColorInvalidValue : "";
    }

    public void setCssColorInvalidValue(String cssColorInvalidValue) {
        this.cssColorInvalidValue = cssColorInvalidValue;
    }

    public String getDefaultDropdownOptions() {
        return defaultDropdownOptions != null ? defaultDropdownOptions : "";
    }

    public void setDefaultDropdownOptions(String defaultDropdownOptions) {
        this.defaultDropdownOptions = defaultDropdownOptions;
    }

    public String getCssDropdownMenuPredefined() {
        return cssDropdownMenuPredefined != null ? cssDropdownMenuPredefined : "";
    }

    public void setCssDropdownMenuPredefined(String cssDropdownMenuPredefined) {
        this.cssDropdownMenuPredefined = cssDropdownMenuPredefined;
    }

    public String getEditModeTextNoValue() {
        return editModeTextNoValue != null ? editModeTextNoValue : "";
    }

    public void setEditModeTextNoValue(String editModeTextNoValue) {
        this.editModeTextNoValue = editModeTextNoValue;
    }

    public String getCssEditModeValid() {
        return cssEditModeValid != null ? cssEditModeValid : "";
    }

    public void setCssEditModeValid(String cssEditModeValid) {
        this.cssEditModeValid = cssEditModeValid;
    }

    public String getCssEditModeInvalid() {
        return cssEditModeInvalid != null ? cssEditModeInvalid : "";
    }

    public void setCssEditModeInvalid(String cssEditModeInvalid) {
        this.cssEditModeInvalid = cssEditModeInvalid;
    }

    public String getCssDropdownMenu() {
        return cssDropdownMenu != null ? cssDropdownMenu : "";
    }

    public void setCssDropdownMenu(String cssDropdownMenu) {
        this.cssDropdownMenu = cssDropdownMenu;
    }

    // Never-set flags report false.
    public boolean isSuppressNotifications() {
        return suppressNotifications;
    }

    public void setSuppressNotifications(boolean suppressNotifications) {
        this.suppressNotifications = suppressNotifications;
    }

    public boolean isAllowAnonymous() {
        return allowAnonymous;
    }

    public void setAllowAnonymous(boolean allowAnonymous) {
        this.allowAnonymous = allowAnonymous;
    }

    public boolean isAllowWithoutEditPermissions() {
        return allowWithoutEditPermissions;
    }

    public void setAllowWithoutEditPermissions(boolean allowWithoutEditPermissions) {
        this.allowWithoutEditPermissions = allowWithoutEditPermissions;
    }

    // 0 until a schema version is set.
    public int getSchemaVersion() {
        return schemaVersion;
    }

    // Returns a new empty list, not stored, when no classes are set.
    public List<String> getCssClasses() {
        return cssClasses != null ? cssClasses : new ArrayList<>();
    }

    public void setCssClasses(List<String> cssClasses) {
        this.cssClasses = cssClasses;
    }

    // Built fresh on each call with six fixed keys. The values go through the getters, so unset
    // entries appear as empty strings and never as null. Example: if only cssDropdownMenu is set
    // to "x", the map holds "x" under cssDropdownMenu and "" under the other five keys.
    public Map<String, String> getOldCssSettings() {
        Map<String, String> oldCss = new HashMap<>();
        oldCss.put("cssColorValidValue", getCssColorValidValue());
        oldCss.put("cssColorInvalidValue", getCssColorInvalidValue());
        oldCss.put("cssDropdownMenuPredefined", getCssDropdownMenuPredefined());
        oldCss.put("cssDropdownMenu", getCssDropdownMenu());
        oldCss.put("cssEditModeValid", getCssEditModeValid());
        oldCss.put("cssEditModeInvalid", getCssEditModeInvalid());
        return oldCss;
    }

    public String getDefaultEditModeCss() {
        return defaultEditModeCss != null ? defaultEditModeCss : "";
    }

    public void setDefaultEditModeCss(String defaultEditModeCss) {
        this.defaultEditModeCss = defaultEditModeCss;
    }

    public String getDefaultNonPredifinedCss() {
        return defaultNonPredifinedCss != null ? defaultNonPredifinedCss : "";
    }

    public void setDefaultNonPredifinedCss(String defaultNonPredifinedCss) {
        this.defaultNonPredifinedCss = defaultNonPredifinedCss;
    }

    public String getDefaultPredefinedCss() {
        return defaultPredefinedCss != null ? defaultPredefinedCss : "";
    }

    public void setDefaultPredefinedCss(String defaultPredefinedCss) {
        this.defaultPredefinedCss = defaultPredefinedCss;
    }

    // A fresh empty map when unset; writes to it are not kept.
    public Map<String, String> getLozengeSetMapping() {
        return lozengeSetMapping != null ? lozengeSetMapping : new HashMap<>();
    }

    // The value is stored as given, without copying or conversion.
    public void setLozengeSetMapping(Map<String, String> lozengeSetMapping) {
        this.lozengeSetMapping = lozengeSetMapping;
    }

    // Only the outer map falls back to an empty one; inner maps, including null ones, are returned
    // as stored.
    public Map<String, Map<String, String>> getLozengeOptionsMapping() {
        return lozengeOptionsMapping != null ? lozengeOptionsMapping : new HashMap<>();
    }

    public void setLozengeOptionsMapping(Map<String, Map<String, String>> lozengeOptionsMapping) {
        this.lozengeOptionsMapping = lozengeOptionsMapping;
    }
}
