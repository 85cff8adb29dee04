/*
 * Unchecked exception, message only; thrown when a page body lacks the macro id.
 */
package eps.focuspro.rest.helper.exceptions;

public class MacroIdException extends RuntimeException {

    public MacroIdException(String message) {
        super(message);
    }
}
