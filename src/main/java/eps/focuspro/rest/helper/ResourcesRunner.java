/*
 * Wraps a REST handler so that the permission and license checks it asks for run before it, all
 * inside ExecutionGuard.execute. run reads the ResourceContext flags in a fixed order: global
 * admin, space admin, page edit permission, then plugin license. A failed permission check logs
 * the problem and throws PermissionValidationException. An invalid license returns the license
 * validator's response instead, and the handler is never called. Exceptions thrown by the checks
 * or the handler propagate into execute.
 */
package eps.focuspro.rest.helper;

import eps.focuspro.PermissionValidator;
import eps.focuspro.edm.persistence.config.EdmSettingsManager;
import eps.focuspro.license.LicenseStatus;
import eps.focuspro.license.LicenseValidator;
import eps.focuspro.rest.helper.exceptions.PermissionValidationException;

import jakarta.ws.rs.core.Response;

import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Usage of this class will endow the execution with permission and license validation
 */
public class ResourcesRunner extends ExecutionGuard {

    private final LicenseValidator licenseValidator;
    private final PermissionValidator permissionValidator;
    private static final Logger log = LoggerFactory.getLogger(ResourcesRunner.class);
    private final EdmSettingsManager edmSettingsManager;

    public ResourcesRunner(
        LicenseValidator licenseValidator,
        PermissionValidator permissionValidator,
        EdmSettingsManager edmSettingsManager) {
        this.licenseValidator = licenseValidator;
        this.permissionValidator = permissionValidator;
        this.edmSettingsManager = edmSettingsManager;
    }

    public Response run(
        Callable<Response> callable,
        ResourceContext resourceContext) {

        // The checks run inside the same guarded lambda as the handler, so their exceptions reach
        // execute by the same path as the handler's own exceptions.
        return execute(() -> {
            if (resourceContext.isNeedGlobalAdmin()) {
                checkAdmin();
            }
            if (resourceContext.isNeedSpaceAdmin()) {
                checkSpaceAdmin(resourceContext.getSpaceKey());
            }
            if (resourceContext.isNeedEditPermission()) {
                checkPageEditPermission(resourceContext.getPageId());
            }

            // The license is checked after the permissions, so a caller without rights gets the
            // permission error even when the license is also invalid.
            if (resourceContext.isNeedPluginLicense()) {
                LicenseStatus licenseStatus = licenseValidator.validatePluginLicense();
                if (licenseStatus != LicenseStatus.VALID) {
                    return licenseValidator.getResponse(licenseStatus);
                }
            }

            // Reached only when every requested check has passed.
            return callable.call();
        });
    }

    private void checkAdmin() {
        if (!permissionValidator.isCurrentUserAdmin()) {
            String message = "Admin rights required";
            log.error(message);
            throw new PermissionValidationException(message);
        }
    }

    private void checkSpaceAdmin(String spaceKey) {
        if (!permissionValidator.isCurrentUserSpaceAdmin(spaceKey)) {
            String message = "Space Admin rights required";
            log.error(message);
            throw new PermissionValidationException(message);
        }
    }

    private void checkPageEditPermission(long pageId) {
        // Editing is decided from both the page id and the global EDM settings, which are fetched
        // from edmSettingsManager each time a check runs.
        boolean hasEditPermission = permissionValidator
            .isEditingAllowed(pageId, edmSettingsManager.getGlobalSettings());
        if (!hasEditPermission) {
            String message = "No edit permission granted";
            log.error(message);
            throw new PermissionValidationException(message);
        }
    }
}
