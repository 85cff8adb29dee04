// Stand-in host service: PluginSettingsFactory handing out one in-memory global settings store.
package com.atlassian.host;

import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;

public class MemoryPluginSettingsFactory implements PluginSettingsFactory {

    private final MemoryPluginSettings globalSettings = new MemoryPluginSettings();

    @Override
    public MemoryPluginSettings createGlobalSettings() {
        return globalSettings;
    }
}
