/*
 * Exposes set-history REST endpoints under /history. Two GET endpoints return the stored history
 * of a status (lozenge) set or a text set as JSON, and two POST endpoints pass a restore request
 * to SetUpdater. Each handler runs its work as a lambda through ResourcesRunner, with a context
 * from ResourceContextBuilder. The reads skip the migration check. The restores need admin rights
 * chosen from the request's space key plus a plugin license, and are blocked in read-only mode.
 */
package eps.focuspro.rest;

import com.atlassian.confluence.api.service.accessmode.ReadOnlyAccessAllowed;
import com.atlassian.confluence.api.service.accessmode.ReadOnlyAccessBlocked;
import com.google.gson.Gson;

import eps.focuspro.DropdownSet.Options.LozengeOption;
import eps.focuspro.DropdownSet.Options.TextOption;
import eps.focuspro.edm.persistence.SetHistoryAccesor;
import eps.focuspro.edm.persistence.update.SetUpdater;
import eps.focuspro.history.historyObjects.SetHistory;
import eps.focuspro.rest.dtos.RestoreStatusOptionDto;
import eps.focuspro.rest.dtos.RestoreTextOptionDto;
import eps.focuspro.rest.helper.ResourceContextBuilder;
import eps.focuspro.rest.helper.ResourcesRunner;
import eps.focuspro.rest.helper.exceptions.DataNotFoundException;

import jakarta.inject.Inject;
import jakarta.ws.rs.DefaultValue;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/history")
public class HistoryResources
{
    private final ResourcesRunner resourcesRunner;
    private final SetHistoryAccesor setHistoryAccesor;
    private static final Logger log = LoggerFactory.getLogger( HistoryResources.class );
    private final SetUpdater setUpdater;

    @Inject
    public HistoryResources( final ResourcesRunner resourcesRunner,
            final SetHistoryAccesor setHistoryAccesor,
            final SetUpdater setUpdater )
    {
        this.resourcesRunner = resourcesRunner;
        this.setHistoryAccesor = setHistoryAccesor;
        this.setUpdater = setUpdater;
    }

    /**
     * get the Status history
     * using getter of SetHistoryAccesor
     * @param setId: String
     * @return Response with the SetHistory<LozengeOption> as JSON
     */
    @GET
    @Path("/status")
    @Produces("application/json")
    @ReadOnlyAccessAllowed
    public Response getStatusHistory( @QueryParam("setId") @DefaultValue("0") String setId )
    {
        return resourcesRunner.run( () -> {
            // Without a setId query parameter, the lookup uses "0".
            SetHistory<LozengeOption> setHistory = setHistoryAccesor.getLozengeHistoryChange( setId );
            // A missing history is thrown as DataNotFoundException out of the lambda, leaving
            // ResourcesRunner to handle it instead of serializing null.
            if ( setHistory == null ) {
                String message = "The status history set with id: " + setId + " could not be found";
                log.error(message);
                throw new DataNotFoundException(message);
            }
            return Response.ok( new Gson().toJson( setHistory ), MediaType.APPLICATION_JSON_TYPE ).build();
        }, new ResourceContextBuilder().withoutMigrationCheck().build());
    }

    /**
     * restore Status Option
     * using setUpdater
     * @param input: RestoreStatusOptionDto
     */
    @POST
    @Produces("application/json")
    @Path("/status/restoreOption")
    @ReadOnlyAccessBlocked
    public Response restoreStatusOption(RestoreStatusOptionDto input) {

        // Rights depend on spaceKey: a blank key (null, empty or whitespace only) demands global
        // admin rights, and any other key demands admin rights in that space.
        ResourceContextBuilder resourceContextBuilder = new ResourceContextBuilder();

        if ( StringUtils.isBlank( input.spaceKey ) ) {
            resourceContextBuilder.withGlobalAdminRights();
        } else {
            resourceContextBuilder.withSpaceAdminRights( input.spaceKey );
        }

        // Unlike the text restore, this context keeps the migration check and only adds the
        // license requirement.
        return resourcesRunner.run(() -> {
            // Null or whitespace keys are normalized to the empty string before SetUpdater sees
            // the DTO; the rights above were already chosen from the original value.
            if ( StringUtils.isBlank( input.spaceKey ) ) {
                input.spaceKey = "";
            }
            setUpdater.restoreStatusOption( input );
            // Gson writes the message as a JSON string literal, quotes included.
            return Response.ok(new Gson().toJson( "Restored Successfully" ), MediaType.APPLICATION_JSON_TYPE).build();
        }, resourceContextBuilder.withPluginLicense().build() );
    }


    /**
     * get the Textset history
     * using getter of SetHistoryAccesor
     * @param setId: String
     * @return Response with the SetHistory<TextOption> as JSON
     */
    @GET
    @Path("/text")
    @Produces("application/json")
    @ReadOnlyAccessAllowed
    public Response getTextHistory( @QueryParam("setId") @DefaultValue("0") String setId )
    {
        return resourcesRunner.run( () -> {
            // Without a setId query parameter, the lookup uses "0"; a null result is turned into
            // DataNotFoundException below.
            SetHistory<TextOption> setHistory = setHistoryAccesor.getTextHistoryChange( setId );

            if ( setHistory == null ) {
                String message = "The text history set with id: " + setId + " could not be found";
                log.error(message);
                throw new DataNotFoundException(message);
            }

            return Response.ok( new Gson().toJson( setHistory ),
                    MediaType.APPLICATION_JSON_TYPE ).build();
        }, new ResourceContextBuilder().withoutMigrationCheck().build());
    }


    /**
     * restore Options back to an earlier state
     * using setUpdater
     * @param input: RestoreTextOptionDto
     */
    @POST
    @Produces
    @Path("text/restoreOption")
    @ReadOnlyAccessBlocked
    public Response restoreTextOption( RestoreTextOptionDto input ) {

        // Same rule as the status restore: a blank spaceKey needs global admin rights, and any
        // other key needs admin rights in that space.
        ResourceContextBuilder resourceContextBuilder = new ResourceContextBuilder();

        if ( StringUtils.isBlank( input.spaceKey ) ) {
            resourceContextBuilder.withGlobalAdminRights();
        } else {
            resourceContextBuilder.withSpaceAdminRights( input.spaceKey );
        }

        // Unlike the status restore, this context also skips the migration check, besides
        // requiring the plugin license.
        return resourcesRunner.run(() -> {
            // Normalized to the empty string before SetUpdater sees the DTO, after the rights were
            // chosen from the original value.
            if ( StringUtils.isBlank( input.spaceKey ) ) {
                input.spaceKey = "";
            }
            setUpdater.restoreTextOption( input );
            return Response.ok( new Gson().toJson( "Restored Successfully" ), MediaType.APPLICATION_JSON_TYPE ).build();
        }, resourceContextBuilder.withoutMigrationCheck().withPluginLicense().build() );
    }
}
