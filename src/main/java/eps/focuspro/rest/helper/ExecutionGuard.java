/*
 * Base for REST resources that runs a response-producing callable and turns any thrown exception
 * into a response whose body is the exception message. The exception type picks the status:
 * permission failures give 403, migration in progress gives 503, and license, duplicate-data,
 * not-found and any other exception give 500.
 */
package eps.focuspro.rest.helper;

import eps.focuspro.rest.helper.exceptions.DataNotFoundException;
import eps.focuspro.rest.helper.exceptions.DuplicatedDataException;
import eps.focuspro.rest.helper.exceptions.LicenseValidationException;
import eps.focuspro.rest.helper.exceptions.PermissionValidationException;

import jakarta.ws.rs.core.Response;

import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ExecutionGuard {

    private final static Logger log = LoggerFactory.getLogger(ExecutionGuard.class);

    /**
     * The final clause catches every other Exception, including checked ones from call, and logs
     * the stack trace, while the specific clauses log only the message. Errors are not Exceptions
     * and propagate to the caller.
     */
    protected Response execute(Callable<Response> callable) {
        try {
            return callable.call();
        } catch (LicenseValidationException e) {
            log.warn("Error With License Exception: {}", e.getMessage());
            return getResponse(500, e);
        } catch (DuplicatedDataException e) {
            log.warn("Error Duplicated Data Exception: {}", e.getMessage());
            return getResponse(500, e);
        } catch (PermissionValidationException e) {
            log.warn("Error Permission Exception: {}", e.getMessage());
            return getResponse(403, e);
        } catch (DataNotFoundException e) {
            log.error("Error No Data Exception: {}", e.getMessage());
            return getResponse(500, e);
        } catch (MigrationInProgressException e) {
            log.error("Error Migration in Progress: {}", e.getMessage());
            return getResponse(503, e);
        } catch (Exception e) {
            log.error("Error", e);
            return getResponse(500, e);
        }
    }

    /**
     * The body is the message text, which is null for exceptions created without a message.
     */
    private Response getResponse(int status, Exception e) {
        return Response.status(status).entity(e.getMessage()).build();
    }
}
