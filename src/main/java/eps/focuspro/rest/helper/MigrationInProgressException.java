/*
 * Unchecked exception that carries only a message and no cause.
 */
package eps.focuspro.rest.helper;

public class MigrationInProgressException extends RuntimeException {

    public MigrationInProgressException(String message) {
        super(message);
    }
}
