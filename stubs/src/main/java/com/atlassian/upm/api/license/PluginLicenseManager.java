// Stand-in for the host's API: gives the plugin's licence.
package com.atlassian.upm.api.license;

import com.atlassian.upm.api.license.entity.PluginLicense;

public interface PluginLicenseManager {
    /** The licence, or none when there is no licence. */
    Opt<PluginLicense> getLicense();
}
