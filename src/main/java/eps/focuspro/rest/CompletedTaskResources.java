/*
 * Serves the result of a finished task over REST. GET /completed/{responseId} asks TaskManager for
 * the stored ResponseData and returns its success data as JSON, or NOT_FOUND when there is none.
 * The endpoint stays allowed in read-only mode.
 */
package eps.focuspro.rest;

import com.atlassian.confluence.api.service.accessmode.ReadOnlyAccessAllowed;
import com.google.gson.Gson;

import eps.focuspro.taskUtils.core.ResponseData;
import eps.focuspro.taskUtils.core.SuccessEventData;
import eps.focuspro.taskUtils.core.TaskManager;

import jakarta.inject.Inject;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/completed")
public class CompletedTaskResources
{
    private static final Logger log = LoggerFactory.getLogger(CompletedTaskResources.class);
    private final TaskManager taskManager;

    @Inject
    public CompletedTaskResources(TaskManager taskManager) {
        this.taskManager = taskManager;
    }

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/{responseId}")
    @ReadOnlyAccessAllowed
    public Response get(@PathParam("responseId") String responseId) {

        log.info("Trying to find the updated page ids of the finished task");

        ResponseData responseData = taskManager.get(responseId);
        SuccessEventData successEventData = responseData.getSuccessEventData();

        // No success data gives NOT_FOUND with an empty body rather than a JSON null.
        if(successEventData != null) {
            return createSuccessResponse(successEventData);
        }

        return Response.status(Response.Status.NOT_FOUND).build();
    }

    private Response createSuccessResponse(SuccessEventData successEventData){
        // Gson serializes the whole SuccessEventData object, so its field names become the JSON
        // keys.
        return Response.ok(
                new Gson().toJson(successEventData), MediaType.APPLICATION_JSON_TYPE).build();
    }
}
