/*
 * Unchecked exception, message only; ResourcesRunner throws it when a required permission is
 * missing.
 */
package eps.focuspro.rest.helper.exceptions;

public class PermissionValidationException extends RuntimeException {

    public PermissionValidationException(String message) {
        super(message);
    }
}
