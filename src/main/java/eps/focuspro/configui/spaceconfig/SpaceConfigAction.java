/*
 * Struts action behind a space administration page that gathers everything the configuration view
 * shows. execute, which accepts only GET, reads the spaceKey parameter and loads that space's
 * settings, its lozenge and text dropdown sets (space-level or global), the read-only mode flag
 * and the site base URL into fields. It then returns "input", and the view reads the values
 * through the getters. doDefault returns the same result without loading anything, so after it the
 * getters give null and false.
 */
package eps.focuspro.configui.spaceconfig;

import com.atlassian.confluence.api.service.accessmode.AccessModeService;
import com.atlassian.confluence.setup.settings.SettingsManager;
import com.atlassian.confluence.spaces.actions.SpaceAdminAction;
import com.atlassian.soy.renderer.SoyTemplateRenderer;
import com.atlassian.struts.httpmethod.HttpMethod;
import com.atlassian.struts.httpmethod.PermittedMethods;

import eps.focuspro.DropdownSet.DropdownSet;
import eps.focuspro.DropdownSet.Options.LozengeOption;
import eps.focuspro.DropdownSet.Options.TextOption;
import eps.focuspro.edm.persistence.SetEntityAccessor;
import eps.focuspro.edm.persistence.config.EdmSettingsManager;
import eps.focuspro.edm.persistence.config.EdmSpaceSettings;

import jakarta.servlet.http.HttpServletRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SpaceConfigAction extends SpaceAdminAction {

    private final transient SoyTemplateRenderer soyRenderer;
    /**
     * The set lists stay null until execute runs. execute replaces a null from the accessor with
     * an empty list.
     */
    private transient List<DropdownSet<LozengeOption>> lozengeSets;
    private List<String> groups;
    private transient List<DropdownSet<TextOption>> textSets;
    private List<String> cssClasses;
    private final transient SetEntityAccessor setEntityAccessor;
    private final transient EdmSettingsManager edmSettingsManager;
    private final AccessModeService accessModeService;
    private boolean isReadOnlyModeActive;
    private final SettingsManager settingsManager;
    private String baseUrl;


    private static final String SPACE_KEY = "spaceKey";


    private static final Logger log = LoggerFactory.getLogger(SpaceConfigAction.class);

    public SpaceConfigAction(SoyTemplateRenderer soyTemplateRenderer, SetEntityAccessor setEntityAccessor, EdmSettingsManager edmSettingsManager, AccessModeService accessModeService, SettingsManager settingsManager) {
        this.soyRenderer = soyTemplateRenderer;
        this.setEntityAccessor = setEntityAccessor;
        this.edmSettingsManager = edmSettingsManager;
        this.accessModeService = accessModeService;
        this.settingsManager = settingsManager;
    }


    /**
     * Loads the settings and dropdown sets of the requested space for the configuration page.
     */
    @PermittedMethods(HttpMethod.GET)
    public String execute() {

        HttpServletRequest request = getActiveRequest();
        // A missing parameter becomes the literal key "none", which is passed on as a space key
        // rather than rejected.
        String spaceKey = Optional.ofNullable(request.getParameter(SPACE_KEY)).orElse("none");

        final EdmSpaceSettings spaceSettings = edmSettingsManager.getSpaceSettings(spaceKey);
        // cssClasses and groups are stored as the settings return them, with no null substitution,
        // unlike the two set lists.
        cssClasses = spaceSettings.getCssClasses();
        // The accessor is called a second time when its first result is non-null. A null result
        // becomes a new empty list, so the view does not get null from this path.
        lozengeSets = setEntityAccessor.getLozengeSetsSpaceOrGlobal(spaceKey) == null ? new ArrayList<>() : setEntityAccessor.getLozengeSetsSpaceOrGlobal(spaceKey);
        groups = spaceSettings.getPermittedGroups();
        // Same null handling as the lozenge sets: a null from the accessor is turned into a new
        // empty list.
        textSets = setEntityAccessor.getTextSetsSpaceOrGlobal(spaceKey) == null ? new ArrayList<>() : setEntityAccessor.getTextSetsSpaceOrGlobal(spaceKey);
        isReadOnlyModeActive = accessModeService.isReadOnlyAccessModeEnabled();
        baseUrl = settingsManager.getGlobalSettings().getBaseUrl();
        // execute and doDefault both return the "input" result name.
        return "input";
    }


    /**
     * Nothing is loaded here, so the view sees the field defaults: null lists and URL, and false
     * for the read-only flag.
     */
    public String doDefault() {
        return "input";
    }

    public List<DropdownSet<LozengeOption>> getLozengeSets() {
        return this.lozengeSets;
    }


    public List<String> getGroups() {
        return this.groups;
    }

    public List<DropdownSet<TextOption>> getTextSets() {
        return this.textSets;
    }

    public SoyTemplateRenderer getSoyRenderer() {
        return this.soyRenderer;
    }

    public List<String> getCssClasses() {
        return this.cssClasses;
    }

    /**
     * Under JavaBeans naming, this getter exposes the property as "isReadOnlyModeActive", not
     * "readOnlyModeActive".
     */
    public boolean getIsReadOnlyModeActive() {
        return this.isReadOnlyModeActive;
    }

    public String getBaseUrl() {
        return this.baseUrl;
    }
}
