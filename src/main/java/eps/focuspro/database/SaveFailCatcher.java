/*
 * Runs a save action and turns any exception it throws into a logged warning.
 */
package eps.focuspro.database;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public class SaveFailCatcher {
    private static final Logger log = LoggerFactory.getLogger(SaveFailCatcher.class);

    /**
     * Only Exception is caught, so Errors still reach the caller.
     */
    public void save(final SaveExecution execution) {
        try{
            execution.doIt();
        }
        catch (Exception e) {
            log.warn("Error while saving with the Bandanamanger in the EasyDropdownMenu Plugin", e);
        }
    }
}
