/*
 * Answers GET requests for a space's configuration page. Each request first runs the migration
 * check, then reads the space's settings, the lozenge and text dropdown sets for the space key,
 * the read-only flag and the base URL. It hands these, with the space id, to a Soy template that
 * writes to the response. The same values are kept in fields for the getters, so one request's
 * data stays in place until the next request replaces it.
 */
package eps.focuspro.configui.spaceconfig;

import com.atlassian.confluence.api.service.accessmode.AccessModeService;
import com.atlassian.confluence.setup.settings.SettingsManager;
import com.atlassian.soy.renderer.SoyTemplateRenderer;

import eps.focuspro.DropdownSet.DropdownSet;
import eps.focuspro.DropdownSet.Options.LozengeOption;
import eps.focuspro.DropdownSet.Options.TextOption;
import eps.focuspro.edm.persistence.MigratorGeneral;
import eps.focuspro.edm.persistence.SetEntityAccessor;
import eps.focuspro.edm.persistence.config.EdmSettingsManager;
import eps.focuspro.edm.persistence.config.EdmSpaceSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Renders the space configuration page. Every doGet overwrites the fields below, and the getters
 * return the values from the latest request. doGet is synchronized, as the one servlet instance
 * serves every request.
 */
public class SpaceConfigServlet extends HttpServlet {
    /**
     * Transient fields are left out when the servlet object is serialized.
     */
    private final transient SoyTemplateRenderer soyRenderer;
    private transient List<DropdownSet<LozengeOption>> lozengeSets;
    private List<String> groups;
    private transient List<DropdownSet<TextOption>> textSets;
    private List<String> cssClasses;
    private final transient SetEntityAccessor setEntityAccessor;
    private final transient EdmSettingsManager edmSettingsManager;
    private final MigratorGeneral migratorGeneral;
    private final AccessModeService accessModeService;
    private boolean isReadOnlyModeActive;
    private final SettingsManager settingsManager;
    private String baseUrl;
    /**
     * Names of the request parameters; spaceId must hold a number.
     */
    private static final String SPACE_KEY = "spaceKey";
    private static final String SPACE_ID = "spaceId";

    private static final Logger log = LoggerFactory.getLogger(SpaceConfigServlet.class);

    public SpaceConfigServlet(
            final SoyTemplateRenderer soyTemplateRenderer,
            final SetEntityAccessor setEntityAccessor,
            final EdmSettingsManager edmSettingsManager,
            final MigratorGeneral migratorGeneral,
            final AccessModeService accessModeService,
            final SettingsManager settingsManager
    ) {
        this.soyRenderer = soyTemplateRenderer;
        this.setEntityAccessor = setEntityAccessor;
        this.edmSettingsManager = edmSettingsManager;
        this.migratorGeneral = migratorGeneral;
        this.accessModeService = accessModeService;
        this.settingsManager = settingsManager;
    }

    @Override
    protected synchronized void doGet(HttpServletRequest req, HttpServletResponse resp) {
        // Runs on every request before any settings or sets are read.
        migratorGeneral.check();
        final String spaceKey = req.getParameter(SPACE_KEY);
        // A missing or non-numeric spaceId makes Long.parseLong throw NumberFormatException here,
        // so nothing is rendered for that request.
        final long spaceId = Long.parseLong(req.getParameter(SPACE_ID));

        final EdmSpaceSettings spaceSettings = edmSettingsManager.getSpaceSettings(spaceKey);
        cssClasses = spaceSettings.getCssClasses();
        // A null result is replaced by an empty list so the template always gets a list; a
        // non-null result is fetched a second time for the assignment.
        lozengeSets = setEntityAccessor.getLozengeSetsSpaceOrGlobal(spaceKey) == null ? new ArrayList<>() : setEntityAccessor.getLozengeSetsSpaceOrGlobal(spaceKey);
        groups = spaceSettings.getPermittedGroups();
        textSets = setEntityAccessor.getTextSetsSpaceOrGlobal(spaceKey) == null ? new ArrayList<>() : setEntityAccessor.getTextSetsSpaceOrGlobal(spaceKey);
        isReadOnlyModeActive = accessModeService.isReadOnlyAccessModeEnabled();
        baseUrl = settingsManager.getGlobalSettings().getBaseUrl();

        // The map keys are the names the Soy template reads, so renaming one here needs the same
        // change in the template.
        final Map<String, Object> data = new HashMap<>();
        data.put("baseUrl", baseUrl);
        data.put("text_sets", textSets);
        data.put("css_classes", cssClasses);
        data.put("dropdown_groups", groups);
        data.put("lozenge_sets", lozengeSets);
        data.put("readOnlyModeActive", isReadOnlyModeActive);
        data.put("spaceId", spaceId);

        render(resp, data);
    }

    private void render(final HttpServletResponse resp, final Map<String, Object> data) {
        // Web resource module that holds the template; the template name passed below must exist
        // in it.
        final String webResource = "eps.focuspro.EasyDropdownMenu:easy-dropdown-menu-configure-v6.1.0";
        try {
            soyRenderer.render(resp.getWriter(), webResource, "Confluence.Sap.spaceConfig.doGet", data);
        } catch (Exception e) {
            log.error("Error in Task Servlet", e);
        }
    }

    /**
     * Returns a fixed result name and reads no request state.
     */
    public String doDefault()
    {
        return "input";
    }

    /**
     * These getters return what the latest doGet stored: null for the list and string fields, and
     * false for the flag, before the first request.
     */
    public List<DropdownSet<LozengeOption>> getLozengeSets() {
        return lozengeSets;
    }

    public List<String> getGroups() {
        return groups;
    }

    public List<DropdownSet<TextOption>> getTextSets() {
        return textSets;
    }

    public SoyTemplateRenderer getSoyRenderer() {
        return soyRenderer;
    }

    public List<String> getCssClasses() {
        return cssClasses;
    }

    public boolean getIsReadOnlyModeActive() {
        return isReadOnlyModeActive;
    }

    public String getBaseUrl() {
        return baseUrl;
    }
}
