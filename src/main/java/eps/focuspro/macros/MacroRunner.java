/*
 * Runs a macro's rendering callable only after the migration check passes, and turns any failure
 * into a plain error string instead of letting it propagate. The caller always gets a String back:
 * either the callable's own result or one of two fixed error messages.
 */
package eps.focuspro.macros;

import eps.focuspro.edm.persistence.MigratorGeneral;
import eps.focuspro.rest.helper.MigrationInProgressException;

import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MacroRunner {
    private static final Logger log = LoggerFactory.getLogger(MacroRunner.class);

    private final MigratorGeneral migratorGeneral;

    public MacroRunner(MigratorGeneral migratorGeneral) {
        this.migratorGeneral = migratorGeneral;
    }

    public String execute(Callable<String> callable) {
        try {
            // The check runs before the callable, so if a MigrationInProgressException is thrown
            // the callable never renders and the migration message is returned. Any other
            // exception, from the check or from the callable, is logged with its stack trace and
            // gets the generic message.
            migratorGeneral.check();
            return callable.call();
        } catch (MigrationInProgressException e) {
            log.error("Error Migration in Progress: {}", e.getMessage());
            return "Error rendering Easy Dropdown Menu - Migration in Progress";
        } catch (Exception e) {
            log.error("Error while rendering Macro: ", e);
            return "Error while rendering Easy Dropdown Menu Macro";
        }
    }
}
