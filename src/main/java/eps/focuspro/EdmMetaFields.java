/*
 * Emits a meta tag that tells page scripts whether the plugin licence validated. The licence is
 * checked once, at construction, so the tag keeps that result for as long as this panel object
 * lives.
 */
package eps.focuspro;

import com.atlassian.plugin.web.api.model.WebPanel;

import eps.focuspro.license.LicenseStatus;
import eps.focuspro.license.LicenseValidator;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

public class EdmMetaFields implements WebPanel {
    private final boolean isEdmLicensed;

    public EdmMetaFields(LicenseValidator licenseValidator) {
        isEdmLicensed = licenseValidator.validatePluginLicense() == LicenseStatus.VALID;

    }

    @Override
    public String getHtml(Map<String, Object> map) {
        // The boolean is concatenated as the text true or false.
        return "<meta name=\"ajs-edm-licenced\" content=\""+ isEdmLicensed +"\">";
    }

    @Override
    public void writeHtml(Writer writer, Map<String, Object> context) throws IOException {
        writer.write(getHtml(context));
    }
}
