/*
 * Unchecked exception that carries only a message and no cause.
 */
package eps.focuspro.rest.helper.exceptions;

public class DuplicatedDataException extends RuntimeException {

    public DuplicatedDataException(String message) {
        super(message);
    }
}
