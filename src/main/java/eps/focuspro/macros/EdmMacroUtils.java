/*
 * Static helpers shared by the macros for reading macro parameters, classifying a dropdown's
 * lookup result, getting a macro's id, and deciding whether a locked macro is being shown through
 * another page. isLockedAndReferenced combines the "locked-in-page-property-report" flag with
 * checkIfReferenced, which compares the page the macro belongs to with the entity where rendering
 * began.
 */
package eps.focuspro.macros;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.renderer.PageContext;
import com.atlassian.confluence.xhtml.api.MacroDefinition;

import eps.focuspro.DropdownSet.DropdownSet;
import eps.focuspro.DropdownSet.Options.TextOption;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class EdmMacroUtils {
    /**
     * Parameter-map key for a user-chosen CSS class that replaces the caller's default class.
     */
    private final static String CSS_CLASS = "css-style-class";

    /**
     * A missing key yields defaultValue. Any other value goes through Boolean.parseBoolean, so
     * "TRUE" gives true but "yes" or "1" gives false.
     */
    public static boolean getBoolean(Map<String, String> parameters, String parameter, boolean defaultValue) {
        if(parameters.get(parameter) == null) return defaultValue;
        return Boolean.parseBoolean(parameters.get(parameter));
    }
    /**
     * checkIfReferenced runs even when the lock flag is false, so its RuntimeException can surface
     * for unlocked macros too.
     */
    public static boolean isLockedAndReferenced(Map<String, String> parameters, ConversionContext conversionContext) {
        boolean referenceLocked = getBoolean(parameters, "locked-in-page-property-report", false);
        boolean referenced = checkIfReferenced(conversionContext);

        return referenceLocked && referenced;
    }
    public static String getCssStyle(Map<String, String> parameters, String defaultCssClass) {
        final String customCssClass = parameters.get(CSS_CLASS);
        // Null and "" both fall back to the default, but a whitespace-only value such as " " is
        // returned unchanged.
        if (customCssClass == null || StringUtils.isEmpty(customCssClass)) return defaultCssClass;
        return customCssClass;
    }
    /**
     * Only the set's nullness decides the state. currentOptionValue just separates the two
     * not-found cases, and an existing set is OK whatever the value.
     */
    public static DropdownState getDropdownState (DropdownSet<TextOption> chosenTextOptionSet,
                                                  String currentOptionValue) {

        if (chosenTextOptionSet == null) {
            // A non-null value with a missing set gives SET_NOT_FOUND_VALUE_WAS, so callers can
            // tell that a value was held for a set that no longer resolves.
            if (currentOptionValue != null) return DropdownState.SET_NOT_FOUND_VALUE_WAS;
            else return DropdownState.SET_NOT_FOUND;
        }

        return DropdownState.OK;
    }
    public static String getMacroId (MacroDefinition macroDefinition) {
        // Returns an empty string when the definition carries no identifier.
        return macroDefinition.getMacroIdentifier().isPresent() ? macroDefinition.getMacroIdentifier().get().getId() : "";
    }

    /**
     * Entities that are not a Page, such as blog posts, are never treated as referenced.
     */
    private static boolean checkIfReferenced(ConversionContext conversionContext) {
        try {
            if (!(conversionContext.getPageContext().getEntity() instanceof Page)){
                return false;
            }else{
                Page pageWhereMacroIsFrom = (Page) conversionContext.getPageContext().getEntity();
                // The original context holds the entity where rendering started, which differs
                // from the current entity when this page's content is embedded elsewhere.
                PageContext originalContext = conversionContext.getPageContext().getOriginalContext();
                ContentEntityObject pageWhereMacroIsRendered = originalContext.getEntity();

                // Differing ids mean the macro's page is being rendered inside another page or
                // another content entity, such as a blog post.
                return pageWhereMacroIsFrom.getId() != pageWhereMacroIsRendered.getId();
            }
        } catch (Exception e) {
            // Any failure is rethrown without its cause.
            throw new RuntimeException("Failed during reference check");
        }
    }



}
