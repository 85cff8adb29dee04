// Stand-in for the host's API: the site settings service.
package com.atlassian.confluence.setup.settings;

public interface SettingsManager {
    Settings getGlobalSettings();
}
