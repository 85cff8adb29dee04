/*
 * Exports and imports the per-space dropdown configuration as JSON. getDataJson asks
 * dataMigrationHandler for one DataMigrationDto per requested space key. saveDataJson takes an
 * array of such DTOs; it merges each incoming text and lozenge set with the stored set of the same
 * id, saves the result, and then merges the space's permitted groups. Both endpoints run through
 * resourcesRunner with a context built withGlobalAdminRights and withPluginLicense.
 */
package eps.focuspro.rest;

import com.atlassian.sal.api.transaction.TransactionTemplate;
import com.google.gson.Gson;

import eps.focuspro.DropdownSet.DropdownSet;
import eps.focuspro.DropdownSet.Options.LozengeOption;
import eps.focuspro.DropdownSet.Options.TextOption;
import eps.focuspro.edm.persistence.SetEntityAccessor;
import eps.focuspro.rest.dtos.DataMigrationDto;
import eps.focuspro.rest.dtos.SpaceKeysDto;
import eps.focuspro.rest.helper.DataMigrationHandler;
import eps.focuspro.rest.helper.ResourceContextBuilder;
import eps.focuspro.rest.helper.ResourcesRunner;

import jakarta.inject.Inject;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.util.ArrayList;
import java.util.List;

@Path("/data-migration")
public class RestDataMigration {

    private final ResourcesRunner resourcesRunner;
    private final DataMigrationHandler dataMigrationHandler;

    private final TransactionTemplate transactionTemplate;

    private final SetEntityAccessor setEntityAccessor;

    @Inject
    public RestDataMigration(
            ResourcesRunner resourcesRunner,
            DataMigrationHandler dataMigrationHandler,
            TransactionTemplate transactionTemplate,
            SetEntityAccessor setEntityAccessor) {

        this.resourcesRunner = resourcesRunner;
        this.dataMigrationHandler = dataMigrationHandler;
        this.transactionTemplate = transactionTemplate;
        this.setEntityAccessor = setEntityAccessor;
    }

    @POST
    @Path("/get-data-json")
    public Response getDataJson(SpaceKeysDto spaceKeysDto) {
        // Results follow the order of the request's space keys, one DTO per key, with repeated
        // keys included.
        List<DataMigrationDto> edmSetConfigurations = new ArrayList<>();
        final String[] spaceKeys = spaceKeysDto.spaceKeys;

        return resourcesRunner.run(() -> {
                for (String spaceKey : spaceKeys) {
                    edmSetConfigurations.add(dataMigrationHandler.getDataMigrationDto(spaceKey));
                }
                return Response.ok(new Gson().toJson(edmSetConfigurations), MediaType.APPLICATION_JSON_TYPE).build();
            },
            new ResourceContextBuilder().withGlobalAdminRights().withPluginLicense().build()
        );
    }

    @PUT
    @Path("/save-data-json")
    public Response saveDataJson(DataMigrationDto[] dataMigrationDtoArray) {

        // All writes for the request, across every DTO, happen inside the single callback passed
        // to transactionTemplate.execute, and the save methods used are the UnTransactional ones.
        // For each DTO the order is text sets, then lozenge sets, then permitted groups.
        return resourcesRunner.run(() -> transactionTemplate.execute(() -> {

                for (DataMigrationDto dataMigrationDto : dataMigrationDtoArray) {

                    for (DropdownSet<TextOption> textSet : dataMigrationDto.textSets) {
                        // Before saving under the DTO's space key, the incoming set is merged with
                        // whatever the accessor currently returns for the same id.
                        DropdownSet<TextOption> setToSave = dataMigrationHandler.mergeSets(
                                textSet, setEntityAccessor.getTextSet(textSet.getId())
                        );
                        setEntityAccessor.saveTextSetUnTransactional(setToSave, dataMigrationDto.spaceKey);
                    }

                    for (DropdownSet<LozengeOption> lozengeSet : dataMigrationDto.lozengeSets) {
                        DropdownSet<LozengeOption> setToSave = dataMigrationHandler.mergeSets(
                                lozengeSet, setEntityAccessor.getLozengeSet(lozengeSet.getId())
                        );

                        setEntityAccessor.saveLozengeSetUnTransactional(setToSave, dataMigrationDto.spaceKey);
                    }

                    dataMigrationHandler.mergeAndSavePermittedGroups(
                            dataMigrationDto.spaceKey,
                            dataMigrationDto.permittedGroups);
                }

            // The response carries no body; a 200 only means the whole loop finished.
            return Response.ok().build();
        }),
        new ResourceContextBuilder().withGlobalAdminRights().withPluginLicense().build());
    }
}
