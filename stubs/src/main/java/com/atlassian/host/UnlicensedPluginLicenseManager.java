// Stand-in host service: PluginLicenseManager that always answers "no licence".
package com.atlassian.host;

import com.atlassian.upm.api.license.Opt;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.PluginLicense;

public final class UnlicensedPluginLicenseManager implements PluginLicenseManager {

    @Override
    public Opt<PluginLicense> getLicense() {
        return Opt.none();
    }
}
