// Stand-in for the host's API: gives the plugin settings stores.
package com.atlassian.sal.api.pluginsettings;

public interface PluginSettingsFactory {
    PluginSettings createGlobalSettings();
}
