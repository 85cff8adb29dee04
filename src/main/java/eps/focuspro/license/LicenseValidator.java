/*
 * Checks the add-on license through the plugin license manager and turns the result into a
 * LicenseStatus. validatePluginLicense maps any license error onto the matching status.
 * getResponseString turns a status into a user-facing HTML message, and getResponse wraps that
 * message in a 403 Forbidden response.
 */
package eps.focuspro.license;

import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.LicenseError;
import com.atlassian.upm.api.license.entity.PluginLicense;

import jakarta.ws.rs.core.Response;

public class LicenseValidator {
    private final PluginLicenseManager licenseManager;

    public LicenseValidator(PluginLicenseManager licenseManager) {
        this.licenseManager = licenseManager;
    }

    public LicenseStatus validatePluginLicense() {
        if (licenseManager.getLicense().isDefined()) {
            PluginLicense license = licenseManager.getLicense().get();
            if (license.getError().isDefined()) {
                return getLicenseStatus(license.getError().get());
            } else {
                return LicenseStatus.VALID;
            }
        } else {
            // When no license is installed at all, the result is OTHER_MISMATCH, the same status
            // as unrecognised errors, so that case gets the generic message.
            return LicenseStatus.OTHER_MISMATCH;
        }
    }

    /**
     * Always answers 403 Forbidden, even for VALID; the body is the HTML built by
     * getResponseString.
     */
    public Response getResponse(LicenseStatus licenseStatus) {
        return Response.status(Response.Status.FORBIDDEN).entity(getResponseString(licenseStatus)).build();
    }

    public String getResponseString(LicenseStatus licenseStatus) {
        String responseString;
        // VALID and OTHER_MISMATCH both fall through to the default, generic permission message.
        switch (licenseStatus) {
            case EXPIRED:
                responseString = "Invalid license: Your evaluation license of \"Easy Dropdown Menu\" expired. Please use the link below or the 'Buy now' button in you Add-ons configuration to purchase a new license.";
                break;
            case TYPE_MISMATCH:
                responseString = "Invalid license: Your \"Easy Dropdown Menu\" license does not match the license type on this Atlassian application. Please get a valid license type for \"Easy Dropdown Menu\" and try again.";
                break;
            case USER_MISMATCH:
                responseString = "Invalid license: Your \"Easy Dropdown Menu\" is only licensed for less users than your Atlassian application. Please get a \"Easy Dropdown Menu\" license for same amount of users as your Atlassian application and try again.";
                break;
            case VERSION_MISMATCH:
                responseString = "Invalid license: Your license for maintenance of \"Easy Dropdown Menu\" is not valid for your version. Please use the link below or the 'Buy now' button in your Add-ons configuration to renew your \"Easy Dropdown Menu\" license.";
                break;
            default:
                responseString = "You don't have permission to make use of \"Easy Dropdown Menu\". Please check your license for validity.";
        }
        // Wraps the message in a bold heading and a line break and ends it with a link to the
        // marketplace listing, so the result is HTML, not plain text.
        return "<b>License key invalid!</b> </br>" + responseString + " <a href=https://marketplace.atlassian.com/plugins/eps.focuspro.EasyDropdownMenu target=\"_blank\">Get a license key</a> ";
    }

    /**
     * Maps the four known license error kinds one to one; any other error kind becomes
     * OTHER_MISMATCH.
     */
    private LicenseStatus getLicenseStatus(LicenseError licenseError) {
        switch (licenseError) {
            case EXPIRED:
                return LicenseStatus.EXPIRED;
            case TYPE_MISMATCH:
                return LicenseStatus.TYPE_MISMATCH;
            case USER_MISMATCH:
                return LicenseStatus.USER_MISMATCH;
            case VERSION_MISMATCH:
                return LicenseStatus.VERSION_MISMATCH;
            default:
                return LicenseStatus.OTHER_MISMATCH;
        }
    }
}
