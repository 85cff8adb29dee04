/*
 * Unchecked exception, message only; thrown when the page to update is missing.
 */
package eps.focuspro.rest.helper.exceptions;

public class DataNotFoundException extends RuntimeException {

    public DataNotFoundException(String message) {
        super(message);
    }
}
