/*
 * Serves the plugin's admin configuration page. It checks the requester, loads the global
 * settings, the text and lozenge dropdown sets and a space list, and renders them through a Soy
 * template. Access is handled in two steps: enforcePermissions sends a login redirect or a 404,
 * then isRemoteUserAdmin ends the method so nothing more is written to that response. Both set
 * lists are sorted by name, and every value reaches the template through one context map.
 */
package eps.focuspro.configui;

import com.atlassian.confluence.api.service.accessmode.AccessModeService;
import com.atlassian.sal.api.auth.LoginUriProvider;
import com.atlassian.sal.api.user.UserKey;
import com.atlassian.sal.api.user.UserManager;
import com.atlassian.soy.renderer.SoyTemplateRenderer;
import com.google.gson.Gson;

import eps.focuspro.DropdownSet.DropdownSet;
import eps.focuspro.DropdownSet.Option;
import eps.focuspro.DropdownSet.Options.LozengeOption;
import eps.focuspro.DropdownSet.Options.TextOption;
import eps.focuspro.edm.persistence.SetEntityAccessor;
import eps.focuspro.edm.persistence.config.EdmGlobalSettings;
import eps.focuspro.edm.persistence.config.EdmSettingsManager;
import eps.focuspro.rest.helper.DataMigrationHandler;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.net.URI;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigServlet extends HttpServlet {
    /**
     * Template name used by render together with the web resource key there.
     */
    private static final String EDM_CONFIG_SERVLET_TEMPLATE = "Confluence.Sap.Configure.doGet";
    private final LoginUriProvider loginUriProvider;
    private final UserManager userManager;
    private final SoyTemplateRenderer soyTemplateRenderer;
    private final SetEntityAccessor setEntityAccessor;
    private final EdmSettingsManager edmSettingsManager;
    private static final Logger log = LoggerFactory.getLogger(ConfigServlet.class);
    private final AccessModeService accessModeService;
    private final DataMigrationHandler dataMigrationHandler;

    ConfigServlet(final UserManager userManager,
                  final LoginUriProvider loginUriProvider,
                  final SoyTemplateRenderer soyTemplateRenderer,
                  final SetEntityAccessor setEntityAccessor,
                  final EdmSettingsManager edmSettingsManager,
                  final AccessModeService accessModeService,
                  final DataMigrationHandler dataMigrationHandler
                  ) {
        this.loginUriProvider = loginUriProvider;
        this.userManager = userManager;
        this.soyTemplateRenderer = soyTemplateRenderer;
        this.setEntityAccessor = setEntityAccessor;
        this.edmSettingsManager = edmSettingsManager;
        this.accessModeService = accessModeService;
        this.dataMigrationHandler = dataMigrationHandler;
    }

    @Override
    protected void doGet(final HttpServletRequest req, final HttpServletResponse resp) {
        // A failure while redirecting or sending the error is only logged; the admin check below
        // still stops non-admins.
        try {
            enforcePermissions(req, resp);
        } catch (Exception e) {
            log.warn("Error enforcing Permissions", e);
        }
        // Anonymous users and non-admins get nothing beyond what enforcePermissions already sent.
        if (!isRemoteUserAdmin(req)) {
            return;
        }
        // Read only after the admin check: on an empty store this creates the default sets, which needs a user.
        EdmGlobalSettings dbSettings = edmSettingsManager.getGlobalSettings();


        resp.setContentType("text/html;charset=UTF-8");
        // Both lists are sorted in place below, so the accessor must return modifiable lists.
        final List<DropdownSet<TextOption>> textDropdownSets = setEntityAccessor.getTextSetsSpaceOrGlobal("");
        final List<DropdownSet<LozengeOption>> statusDropdownSets = setEntityAccessor.getLozengeSetsSpaceOrGlobal("");
        final List<String> permittedGroups = dbSettings.getPermittedGroups();
        final List<String> cssClasses = dbSettings.getCssClasses();

        // Comparator.comparing uses natural String order, so a set with a null name makes the sort
        // throw.
        textDropdownSets.sort(getComparator());
        statusDropdownSets.sort(getComparator());

        Map<String, Object> context = new HashMap<>();
        context.put("context_path", req.getContextPath());
        // Only the space list is turned into JSON here; the other values go to the template as
        // Java objects.
        context.put("spaces", new Gson().toJson(dataMigrationHandler.getSpaceDtoList()));
        context.put("css_classes", cssClasses);

        context.put("edm_suppress_notifications", dbSettings.isSuppressNotifications());
        context.put("edm_allow_anonymous", dbSettings.isAllowAnonymous());
        context.put("edm_allow_without_edit_permissions", dbSettings.isAllowWithoutEditPermission());

        context.put("dropdown_groups", permittedGroups);
        context.put("lozenge_sets", statusDropdownSets);
        context.put("text_sets", textDropdownSets);

        context.put("defaultPredefinedCss", dbSettings.getDefaultPredefinedCssClass());
        context.put("defaultNonPredifinedCss", dbSettings.getDefaultNonPredefinedCssClass());
        context.put("defaultEditModeCss",  dbSettings.getDefaultEditModeCssClass());

        // Passed as the attribute text "disabled", or an empty string when the site is writable,
        // not as a boolean.
        context.put("readOnlyModeActive", accessModeService.isReadOnlyAccessModeEnabled() ? "disabled" : "");

        render(resp, context);
    }

    /**
     * Render errors are logged and not rethrown, so the response keeps whatever was written before
     * the failure.
     */
    private void render(HttpServletResponse resp, Map<String, Object> data) {
        String webResource = "eps.focuspro.EasyDropdownMenu:easy-dropdown-menu-configure-v6.1.0";
        try {
            soyTemplateRenderer.render(resp.getWriter(),
                    webResource,
                    ConfigServlet.EDM_CONFIG_SERVLET_TEMPLATE,
                    data);
        } catch (final Exception e) {
            log.error("Error in Task Servlet", e);
        }
    }

    /**
     * Anonymous users are redirected to login with the current URL as the return target, and
     * logged-in non-admins get a 404. Admins pass with the response untouched. Both sends commit
     * the response, so the caller must not write to it afterwards.
     */
    private void enforcePermissions(final HttpServletRequest req, final HttpServletResponse resp) throws IOException {
        final UserKey userKey = userManager.getRemoteUserKey(req);
        if (userKey == null) {
            resp.sendRedirect(loginUriProvider.getLoginUri(URI.create(req.getRequestURL().toString())).toASCIIString());
        } else if (!userManager.isAdmin(userKey)) {
            resp.sendError(HttpServletResponse.SC_NOT_FOUND);
        }
    }
    /**
     * Repeats the user lookup so doGet can decide whether to continue even when enforcePermissions
     * threw.
     */
    private boolean isRemoteUserAdmin(final HttpServletRequest req) {
        final UserKey userKey = userManager.getRemoteUserKey(req);
        return userKey != null && userManager.isAdmin(userKey);
    }

    /**
     * Generic so one helper sorts both the text and the lozenge set lists by name.
     */
    private <T extends Option> Comparator<DropdownSet<T>> getComparator() {
        return Comparator.comparing(DropdownSet::getName);
    }

}
