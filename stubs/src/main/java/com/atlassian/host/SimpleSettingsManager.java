// Stand-in host service: SettingsManager giving the site's base URL.
package com.atlassian.host;

import com.atlassian.confluence.setup.settings.Settings;
import com.atlassian.confluence.setup.settings.SettingsManager;

public class SimpleSettingsManager implements SettingsManager {

    /**
     * Held only in memory, unlike Confluence's settings manager, which persists the global
     * settings.
     */
    private volatile Settings settings;

    public SimpleSettingsManager(String baseUrl) {
        setBaseUrl(baseUrl);
    }

    @Override
    public Settings getGlobalSettings() {
        return settings;
    }

    public void setBaseUrl(String baseUrl) {
        settings = new Settings(baseUrl);
    }
}
