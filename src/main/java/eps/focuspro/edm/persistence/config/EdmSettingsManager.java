/*
 * Service layer over EdmConfigDao. Reads pass straight through to the DAO. Both save methods go
 * through safeUpdate, which first refuses to write while the host's access mode is read-only and
 * then logs and rethrows any failure from the DAO. The DAO owns the transactions, so this class
 * adds no state beyond its two collaborators.
 */
package eps.focuspro.edm.persistence.config;

import com.atlassian.confluence.api.service.accessmode.AccessModeService;

import eps.focuspro.edm.persistence.config.daos.EdmConfigDao;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EdmSettingsManager {

    private final EdmConfigDao edmConfigDao;
    private static final Logger log = LoggerFactory.getLogger(EdmSettingsManager.class);
    private final AccessModeService accessModeService;

    public EdmSettingsManager(EdmConfigDao edmConfigDao, AccessModeService accessModeService) {
        this.edmConfigDao = edmConfigDao;
        this.accessModeService = accessModeService;
    }

    public EdmGlobalSettings getGlobalSettings() {
        return edmConfigDao.getGlobalSettings();
    }

    public EdmSpaceSettings getSpaceSettings(String spaceKey) {
        return edmConfigDao.getSpaceSettings(spaceKey);
    }

    public void saveSpaceSettings(EdmSpaceSettings edmSpaceSettings) {
        // The error message is built before safeUpdate runs, so a null settings object fails here
        // with a NullPointerException before the read-only check happens.
        safeUpdate(() -> edmConfigDao.saveSpaceSettings(edmSpaceSettings), "Error updating EDM Space Config, space key: " + edmSpaceSettings.getSpaceKey());
    }

    public void saveGlobalSettings(EdmGlobalSettings edmGlobalSettings) {
        safeUpdate(() -> edmConfigDao.saveGlobalSettings(edmGlobalSettings), "Error updating EDM Global Config");
    }

    /**
     * The read-only check runs outside the try, so its IllegalStateException reaches the caller.
     * An exception from the save itself is logged and rethrown to the caller.
     */
    private void safeUpdate(Runnable runnable, String errorMessage) {
        verifyReadOnlyMode();
        try {
            // Runnable.run declares no checked exceptions, so the rethrow below only ever
            // propagates unchecked ones.
            runnable.run();
        } catch (Exception e) {
            log.error(errorMessage, e);
            throw e;
        }
    }

    private void verifyReadOnlyMode() {
        // Checked on every save, so switching to read-only mode takes effect on the next save
        // without a restart.
        if(accessModeService.isReadOnlyAccessModeEnabled()) {
            log.warn("Couldn't save space settings because read-only mode is active");
            throw new IllegalStateException("Cannot execute modifying database access in readonly mode.");
        }
    }
}
