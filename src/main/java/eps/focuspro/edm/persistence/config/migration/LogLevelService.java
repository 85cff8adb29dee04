/*
 * Saves the current "eps.focuspro" level in an instance field during setInfoLevel so resetLogLevel
 * on the same instance can restore it; calls are expected in that order.
 */
package eps.focuspro.edm.persistence.config.migration;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Temporarily sets the log level of the log4j "eps.focuspro" logger to INFO
 * and restores the previous level afterwards.
 */
public class LogLevelService {

    private static final Logger log4j = Logger.getLogger("eps.focuspro");
    private static final org.slf4j.Logger log = LoggerFactory.getLogger(LogLevelService.class);
    /**
     * Null until setInfoLevel runs; resetLogLevel does nothing while it is null.
     */
    private Level level;

    public void setInfoLevel() {
        runSafe(() -> {
            level = log4j.getLevel();
            log.info("Setting the log level from {} to INFO", level);
            log4j.setLevel(org.apache.log4j.Level.INFO);
        });
        // Checks through slf4j after the change, so it warns if INFO is still disabled for this
        // class's logger.
        if (!log.isInfoEnabled()) {
            log.warn("Log Level is not INFO - You might miss some infos about the migration");
        }
    }

    public void resetLogLevel() {
        runSafe(() -> {
            if (level != null) {
                log.info("Resetting log level to {}", level);
                log4j.setLevel(level);
            }

        });
    }

    /**
     * Swallows any exception so a failed level change never aborts the caller; it is only logged
     * as a warning.
     */
    private void runSafe(Runnable runnable) {
        try {
            runnable.run();
        } catch (Exception e) {
            log.warn("Could not change log level", e);
        }
    }
}
