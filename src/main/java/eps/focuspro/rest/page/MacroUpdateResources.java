/*
 * REST endpoints that change one parameter of a single macro on a Confluence page, chosen by its
 * macro id. Each endpoint goes through ResourcesRunner twice. The outer run checks page edit
 * permission, loads the page, confirms that it exists and that its body contains the id, and logs
 * the page's macros before and after. The inner run repeats the edit check, also requires a valid
 * plugin license, and hands EdmPageManager a MacroDefinitionUpdater that changes only the matching
 * macro. The JSON reply says whether the id is still present in the page and its draft, and
 * whether notifications are suppressed.
 */
package eps.focuspro.rest.page;

import com.atlassian.confluence.api.service.accessmode.ReadOnlyAccessBlocked;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.pages.DraftsTransitionHelper;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.xhtml.api.MacroDefinitionUpdater;
import com.atlassian.plugins.rest.api.security.annotation.AnonymousSiteAccess;
import com.google.gson.Gson;

import eps.focuspro.edm.persistence.config.EdmSettingsManager;
import eps.focuspro.macros.EdmMacroUtils;
import eps.focuspro.rest.dtos.NonPredefinedMacroInput;
import eps.focuspro.rest.dtos.PredefinedMacroInput;
import eps.focuspro.rest.dtos.UpdateMacroRespDto;
import eps.focuspro.rest.helper.EdmPageManager;
import eps.focuspro.rest.helper.MacroLogger;
import eps.focuspro.rest.helper.ResourceContext;
import eps.focuspro.rest.helper.ResourceContextBuilder;
import eps.focuspro.rest.helper.ResourcesRunner;
import eps.focuspro.rest.helper.exceptions.DataNotFoundException;
import eps.focuspro.rest.helper.exceptions.MacroIdException;

import jakarta.inject.Inject;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;

@Path("/page")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
public class MacroUpdateResources {

    private final ResourcesRunner resourcesRunner;
    private final MacroLogger macroLogger;
    private final EdmPageManager edmPageManager;
    private final PageManager pageManager;
    private final DraftsTransitionHelper draftsTransitionHelper;

    private final EdmSettingsManager edmSettingsManager;

    @Inject
    public MacroUpdateResources(final ResourcesRunner resourcesRunner,
                                final MacroLogger macroLogger,
                                final EdmPageManager edmPageManager,
                                final PageManager pageManager,
                                DraftsTransitionHelper draftsTransitionHelper,
                                final EdmSettingsManager edmSettingsManager
    ) {
        this.resourcesRunner = resourcesRunner;
        this.macroLogger = macroLogger;
        this.edmPageManager = edmPageManager;
        this.pageManager = pageManager;
        this.draftsTransitionHelper = draftsTransitionHelper;
        this.edmSettingsManager = edmSettingsManager;
    }

    /**
     * The macro's option-id is set to the trimmed optionId and its current-option-value to
     * currentOptionValue exactly as sent.
     */
    @AnonymousSiteAccess
    @POST
    @Path("/update/predefined-macro")
    @ReadOnlyAccessBlocked
    public Response updatePredefinedMacro(
            PredefinedMacroInput input) {
        // Copied into a local so that both lambdas and the outer edit-permission context use the
        // same page id.
        long pageId = input.pageId;
        return resourcesRunner.run(() -> {
            // The page is loaded only after the outer edit check passes. A null result becomes
            // DataNotFoundException in checkPreconditions.
            final Page page = pageManager.getPage(pageId);
            checkPreconditions(page, input.macroId);
            // Logged before the inner run, so the macro state is recorded even when the inner run
            // rejects the update for licensing.
            macroLogger.logMacrosOfPage(pageId, "UPDATE_MACRO BEFORE ::: data={macroId:'" + input.macroId + "',optionId:'" + input.optionId + "',optionValue:'" + input.currentOptionValue + "'}");
            // The license is checked only here, after the page and macro id are known to exist, so
            // missing data is reported before license problems.
            ResourceContext context =
                    new ResourceContextBuilder()
                            .withPluginLicense()
                            .withPageEditPermission(pageId).build();
            // The outer run returns the inner run's result unchanged, including a license-failure
            // response.
            Response response = resourcesRunner.run(() -> {
                MacroDefinitionUpdater macroDefinitionUpdater = getPredefinedMacroUpdater(input.macroId, input.optionId, input.currentOptionValue);
                edmPageManager.updatePage(page, macroDefinitionUpdater, input.silentUpdate);
                // Evaluated after updatePage, so the flag reports whether the id is still in both
                // the page and its draft after the change.
                return Response.ok(
                        new Gson().toJson(
                                new UpdateMacroRespDto(
                                        isMacroFoundInPageAndDraft(page, input.macroId),
                                        edmSettingsManager.getGlobalSettings().isSuppressNotifications()))
                ).type(MediaType.APPLICATION_JSON_TYPE).build();

            }, context);
            macroLogger.logMacrosOfPage(pageId, "UPDATE_MACRO AFTER");

            return response;

        }, new ResourceContextBuilder().withPageEditPermission(pageId).build());
    }

    /**
     * Follows the same two-stage flow as updatePredefinedMacro, but sets only the current-option
     * parameter, to the trimmed currentOption.
     */
    @AnonymousSiteAccess
    @POST
    @Path("/update/non-predefined-macro")
    @ReadOnlyAccessBlocked
    public Response updateNonPredefinedMacro(
            NonPredefinedMacroInput input
    ) {
        long pageId = input.pageId;

        return resourcesRunner.run(() -> {
            final Page page = pageManager.getPage(pageId);
            checkPreconditions(page, input.macroId);

            ResourceContext context =
                    new ResourceContextBuilder()
                            .withoutMigrationCheck()
                            .withPluginLicense()
                            .withPageEditPermission(pageId).build();
            macroLogger.logMacrosOfPage(pageId, "UPDATE_MACRO BEFORE ::: data={macroId:'" + input.macroId + "',option:'" + input.currentOption + "'}");
            Response response = resourcesRunner.run(() -> {
                edmPageManager.updatePage(page, getToggleMacroNonPredefinedDefinitionUpdater(input.macroId, input.currentOption), input.silentUpdate);
                return Response.ok(
                        new Gson().toJson(
                                new UpdateMacroRespDto(isMacroFoundInPageAndDraft(page, input.macroId),
                                        edmSettingsManager.getGlobalSettings().isSuppressNotifications()))
                ).type(MediaType.APPLICATION_JSON_TYPE).build();
            }, context);
            macroLogger.logMacrosOfPage(pageId, "UPDATE_MACRO AFTER");
            return response;

        }, new ResourceContextBuilder().withPageEditPermission(pageId).build());
    }

    /**
     * Rejects the request before any update is made. A null page gives DataNotFoundException, and
     * a body that does not contain macroId as a substring gives MacroIdException.
     */
    private void checkPreconditions(Page page, String macroId) {

        if (page == null) {
            throw new DataNotFoundException("Couldn't find page to update");
        }

        // This is a plain text search, so the id passes if it appears anywhere in the body, even
        // outside a macro. A null macroId makes contains throw NullPointerException.
        boolean macroOnPage = page.getBodyAsString().contains(macroId);

        if (!macroOnPage) {
            throw new MacroIdException("Update failed because the macro Id on the Page doesn't match any saved macro. " +
                    "There is a known Issue that causes this when \"Published View Macro Transform\" is enabled in Comala Document Management.");
        }

    }

    /**
     * The returned updater changes only a definition whose id equals macroId and returns every
     * other definition unchanged. Definitions without an id fail the null check and are left
     * alone.
     */
    private MacroDefinitionUpdater getPredefinedMacroUpdater(String macroId, String currentOptionIds, String currentOptionValue) {
        return macroDefinition -> {
            String currentMacroId = EdmMacroUtils.getMacroId(macroDefinition);
            if (currentMacroId != null && StringUtils.equals(currentMacroId, macroId)) {
                // Only the option id is trimmed; for example, " 3 " is stored as "3", while
                // currentOptionValue keeps its spaces.
                macroDefinition.setTypedParameter("option-id", currentOptionIds.trim());
                macroDefinition.setTypedParameter("current-option-value", currentOptionValue);
            }
            return macroDefinition;
        };
    }

    private MacroDefinitionUpdater getToggleMacroNonPredefinedDefinitionUpdater(String macroId, String parameterValue) {
        return macroDefinition -> {
            String currentMacroId = EdmMacroUtils.getMacroId(macroDefinition);
            if (currentMacroId != null && StringUtils.equals(currentMacroId, macroId)) {
                // Trimmed before storing; for example, " on " becomes "on".
                macroDefinition.setTypedParameter("current-option", parameterValue.trim());
            }
            return macroDefinition;
        };
    }

    /**
     * Returns true when the page has no draft, even if the page body no longer holds the id. When
     * a draft exists, both the page body and the draft body must contain macroId as text.
     */
    private boolean isMacroFoundInPageAndDraft(Page page, String macroId) {
        ContentEntityObject draft = draftsTransitionHelper.getDraftForPage(page);

        if (draft != null) {
            String pageBody = page.getBodyAsString();
            String draftBody = draft.getBodyAsString();

            return pageBody.contains(macroId) && draftBody.contains(macroId);
        }
        return true;
    }

}
