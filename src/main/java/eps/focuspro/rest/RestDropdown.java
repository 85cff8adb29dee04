/*
 * Serves the dropdown editor's REST calls under /edm. It reads a space's text and status (lozenge)
 * sets and their options, CSS classes, group names and permitted groups. It also saves space
 * settings, copies space permissions, and answers license and admin checks. Each endpoint runs its
 * body through resourcesRunner with a context from ResourceContextBuilder, some with
 * withPluginLicense or withGlobalAdminRights added. Each endpoint marked @AnonymousSiteAccess
 * first calls notAnonymousOrAllowed, which consults the global allowAnonymous setting, and answers
 * 403 with a fixed message when it fails; results are serialized with Gson.
 */
package eps.focuspro.rest;

import com.atlassian.confluence.api.service.accessmode.ReadOnlyAccessAllowed;
import com.atlassian.confluence.api.service.accessmode.ReadOnlyAccessBlocked;
import com.atlassian.json.jsonorg.JSONArray;
import com.atlassian.plugins.rest.api.security.annotation.AnonymousSiteAccess;
import com.atlassian.user.Group;
import com.google.gson.Gson;

import eps.focuspro.DropdownSet.DropdownSet;
import eps.focuspro.DropdownSet.Options.LozengeOption;
import eps.focuspro.DropdownSet.Options.TextOption;
import eps.focuspro.PermissionValidator;
import eps.focuspro.edm.persistence.EdmCopyService;
import eps.focuspro.edm.persistence.SetEntityAccessor;
import eps.focuspro.edm.persistence.config.EdmGlobalSettings;
import eps.focuspro.edm.persistence.config.EdmSettingsManager;
import eps.focuspro.edm.persistence.config.EdmSpaceSettings;
import eps.focuspro.rest.dtos.DropdownSetIdDto;
import eps.focuspro.rest.dtos.SpaceKeyDto;
import eps.focuspro.rest.dtos.SpaceSettingsDto;
import eps.focuspro.rest.helper.ResourceContextBuilder;
import eps.focuspro.rest.helper.ResourcesRunner;

import jakarta.inject.Inject;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Path("/edm")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)

public class RestDropdown {

    private final PermissionValidator permissionValidator;

    private final SetEntityAccessor setEntityAccessor;

    /**
     * Source of the global settings (anonymous flag, CSS classes, permitted groups) and of the
     * per-space settings.
     */
    private final EdmSettingsManager edmSettingsManager;

    private final ResourcesRunner resourcesRunner;

    private final EdmCopyService edmCopyService;

    /**
     * Constructor injection supplies all five collaborators, which are kept in final fields.
     */
    @Inject
    public RestDropdown(
        PermissionValidator permissionValidator,
        SetEntityAccessor setEntityAccessor,
        EdmSettingsManager edmSettingsManager,
        ResourcesRunner resourcesRunner,
        EdmCopyService edmCopyService) {

        this.permissionValidator = permissionValidator;
        this.setEntityAccessor = setEntityAccessor;
        this.edmSettingsManager = edmSettingsManager;
        this.resourcesRunner = resourcesRunner;
        this.edmCopyService = edmCopyService;
    }

    @POST
    @Path("/save/statusSpaceSettings")
    @ReadOnlyAccessAllowed
    public Response postSpaceSettings(SpaceSettingsDto input) {
        return resourcesRunner.run(() -> {
                // groupList and cssClasses arrive as JSON array strings inside the DTO, for
                // example ["a","b"]. They are parsed into lists before an EdmSpaceSettings for
                // input.spaceKey is built and saved.
                List<String> groupList = getListFromJson(input.groupList);
                List<String> cssClasses = getListFromJson(input.cssClasses);
                EdmSpaceSettings edmSpaceSettings = new EdmSpaceSettings(input.spaceKey, cssClasses, groupList);

                edmSettingsManager.saveSpaceSettings(edmSpaceSettings);

                return Response.ok()
                    .type(MediaType.APPLICATION_JSON_TYPE)
                    .build();
            },
            new ResourceContextBuilder().withPluginLicense().build()
        );
    }

    @POST
    @Path("/copySpacePermissions")
    @ReadOnlyAccessBlocked
    public Response copySpacePermission(
            @QueryParam("targetSpace") String targetSpace,
            @QueryParam("sourceSpace") String sourceSpace
    ) {
        return resourcesRunner.run(
            () -> {
                // Both space keys come from query parameters and are passed source first, then
                // target, which is the reverse of this method's parameter order. Whatever the copy
                // returns is sent back as JSON.
                String json = new Gson().toJson(edmCopyService.copySpacePermissions(sourceSpace, targetSpace));
                return Response.ok(json, MediaType.APPLICATION_JSON_TYPE).build();
            },
            new ResourceContextBuilder().withPluginLicense().build()
        );
    }

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/license/valid")
    @ReadOnlyAccessAllowed
    public Response getLicenseValidation() {
        // The body only returns an empty 200 JSON response; any license outcome comes from the
        // context built withPluginLicense.
        return resourcesRunner.run(() ->
                Response.ok().type(MediaType.APPLICATION_JSON_TYPE).build(),
            new ResourceContextBuilder().withPluginLicense().build()
        );
    }

    @AnonymousSiteAccess
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/css/classes")
    @ReadOnlyAccessAllowed
    public Response getCssClasses(SpaceKeyDto input) {
        return resourcesRunner.run(() -> {
                if (notAnonymousOrAllowed()) {
                    EdmSpaceSettings edmSpaceSettings = edmSettingsManager.getSpaceSettings(input.spaceKey);
                    // Global classes come first, then the space's own classes, and a single-space
                    // entry is always appended last. Classes found in both the global and space
                    // lists are kept twice.
                    List<String> configClasses = edmSettingsManager.getGlobalSettings().getCssClasses();
                    List<String> spaceClasses = edmSpaceSettings.getCssClasses();
                    List<String> completeClasses = new ArrayList<>();
                    completeClasses.addAll(configClasses);
                    completeClasses.addAll(spaceClasses);
                    completeClasses.add(" ");
                    return Response.ok(new Gson().toJson(completeClasses), MediaType.APPLICATION_JSON_TYPE).build();
                }
                return getResponseForbiddenAnonymous();
            },
            new ResourceContextBuilder().build()
        );
    }

    @AnonymousSiteAccess
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/text/get-set-names")
    @ReadOnlyAccessAllowed
    public Response getDropdownKeys(SpaceKeyDto input) {
        return resourcesRunner.run(() -> {
                if (notAnonymousOrAllowed()) {
                    // Each text set becomes an object with id and name, in the order the accessor
                    // returns the sets; the options themselves are not included.
                    List<DropdownSet<TextOption>> dropdownSets = setEntityAccessor.getTextSets(input.spaceKey);
                    List<Map<String, String>> valueMap = new ArrayList<>();

                    for (DropdownSet<TextOption> dropdownSet : dropdownSets) {
                        Map<String, String> map = new HashMap<>();
                        map.put("id", dropdownSet.getId());
                        map.put("name", dropdownSet.getName());
                        valueMap.add(map);
                    }
                    return Response.ok(new Gson().toJson(valueMap), MediaType.APPLICATION_JSON_TYPE).build();
                }
                return getResponseForbiddenAnonymous();
            },
            new ResourceContextBuilder().build()
        );
    }

    @AnonymousSiteAccess
    @POST
    @Path("/status/get-set-names")
    @ReadOnlyAccessAllowed
    public Response getDropdownStatusKeys(SpaceKeyDto input) {
        return resourcesRunner.run(() -> {
                if (notAnonymousOrAllowed()) {
                    // Same shape as the text set names, but for the lozenge (status) sets of the
                    // space.
                    List<DropdownSet<LozengeOption>> dropdownSets = setEntityAccessor.getLozengeSets(input.spaceKey);
                    List<Map<String, String>> valueMap = new ArrayList<>();
                    for (DropdownSet<LozengeOption> dropdownSet : dropdownSets) {
                        Map<String, String> map = new HashMap<>();
                        map.put("id", dropdownSet.getId());
                        map.put("name", dropdownSet.getName());
                        valueMap.add(map);
                    }
                    return Response.ok(new Gson().toJson(valueMap), MediaType.APPLICATION_JSON_TYPE).build();
                }
                return getResponseForbiddenAnonymous();
            },
            new ResourceContextBuilder().build()
        );
    }

    @AnonymousSiteAccess
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/admin")
    @ReadOnlyAccessAllowed
    public Response isAdmin() {
        return resourcesRunner.run(() -> {
                // The body never answers false: once the anonymous check passes it returns true.
                // Whether a user counts as admin is therefore left to the context built
                // withGlobalAdminRights.
                if (!notAnonymousOrAllowed()) {
                    return getResponseForbiddenAnonymous();
                }
                return Response.ok(new Gson().toJson(true), MediaType.APPLICATION_JSON_TYPE).build();
            },
            new ResourceContextBuilder().withGlobalAdminRights().build()
        );
    }

    @AnonymousSiteAccess
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/text/get-options-from-set")
    @ReadOnlyAccessAllowed
    public Response getDropdownValues(DropdownSetIdDto input) {
        return resourcesRunner.run(() -> {
                if (notAnonymousOrAllowed()) {
                    DropdownSet<TextOption> dropdownSet = setEntityAccessor.getTextSet(input.setId);
                    // An unknown set id yields an empty JSON array instead of an error, so a
                    // missing set looks the same as an empty one.
                    if (dropdownSet != null) {
                        return Response.ok(new Gson().toJson(dropdownSet.getOptionsList()), MediaType.APPLICATION_JSON_TYPE).build();
                    } else {
                        return Response.ok(new Gson().toJson(new ArrayList<TextOption>()), MediaType.APPLICATION_JSON_TYPE).build();
                    }
                }
                return getResponseForbiddenAnonymous();
            },
            new ResourceContextBuilder().build()
        );
    }

    @AnonymousSiteAccess
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/status/get-options-from-set")
    @ReadOnlyAccessAllowed
    public Response getStatusDropdownOptions(DropdownSetIdDto input) {
        return resourcesRunner.run(() -> {
                if (notAnonymousOrAllowed()) {
                    DropdownSet<LozengeOption> dropdownSet = setEntityAccessor.getLozengeSet(input.setId);
                    if (dropdownSet == null) {
                        // Same empty-array fallback as the text options. No media type is passed
                        // here, so the method's @Produces JSON declaration sets it.
                        return Response.ok(new Gson().toJson(new ArrayList<LozengeOption>())).build();
                    }
                    return Response.ok(new Gson().toJson(dropdownSet.getOptionsList()), MediaType.APPLICATION_JSON_TYPE).build();
                }
                return getResponseForbiddenAnonymous();
            },
            new ResourceContextBuilder().build()
        );
    }

    @AnonymousSiteAccess
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/groups/allWritableNames")
    @ReadOnlyAccessBlocked
    public Response getAllWritableGroupNames() {
        return resourcesRunner.run(() -> {
                if (notAnonymousOrAllowed()) {
                    // Returns the names of all groups permissionValidator lists, not only those
                    // already permitted in the settings.
                    List<Group> allWritableGroups = permissionValidator.getAllGroups();
                    List<String> allWritableGroupNames = permissionValidator.getGroupNamesFromGroups(allWritableGroups);
                    return Response.ok(new Gson().toJson(allWritableGroupNames), MediaType.APPLICATION_JSON_TYPE).build();
                }
                return getResponseForbiddenAnonymous();
            },
            new ResourceContextBuilder().build()
        );
    }

    @AnonymousSiteAccess
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/groups/allPermittedGroups")
    @ReadOnlyAccessAllowed
    public Response getAllPermittedGroupNames() {
        return resourcesRunner.run(() -> {
                if (notAnonymousOrAllowed()) {
                    // Permitted groups come from the global settings, so the answer is the same
                    // for every space.
                    EdmGlobalSettings globalSettings = edmSettingsManager.getGlobalSettings();
                    List<String> permittedGroups = globalSettings.getPermittedGroups();
                    return Response.ok(new Gson().toJson(permittedGroups), MediaType.APPLICATION_JSON_TYPE).build();
                }
                return getResponseForbiddenAnonymous();
            },
            new ResourceContextBuilder().build()
        );
    }

    /**
     * Parses the JSON array text and reads each element with getString, so ["a","b"] becomes the
     * list a, b in the same order.
     */
    private List<String> getListFromJson(String json) {
        final JSONArray jsonArray = new JSONArray(json);
        List<String> values = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            values.add(jsonArray.getString(i));
        }
        return values;
    }

    /**
     * Passes the global allowAnonymous flag to permissionValidator. A true result lets the calling
     * endpoint go on; false makes it return getResponseForbiddenAnonymous.
     */
    private boolean notAnonymousOrAllowed() {
        return permissionValidator.isNotAnonymousOrAllowed(edmSettingsManager.getGlobalSettings().isAllowAnonymous());
    }

    /**
     * Shared 403 reply for the anonymous check; its plain-text message points to the plugin
     * configuration, where anonymous use can be enabled.
     */
    private Response getResponseForbiddenAnonymous() {
        return Response.status(Response.Status.FORBIDDEN)
            .entity("Anonymous users are not allowed to use the dropdown menu. This can be changed in the plugin configuration.")
            .build();
    }
}
