/*
 * Unchecked exception that carries only a message and no cause.
 */
package eps.focuspro.rest.helper.exceptions;

public class LicenseValidationException extends RuntimeException {

	public LicenseValidationException(String message) {
		super(message);
	}
}
