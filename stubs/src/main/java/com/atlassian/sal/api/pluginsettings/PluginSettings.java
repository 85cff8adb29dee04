// Stand-in for the host's API: a plugin settings store.
package com.atlassian.sal.api.pluginsettings;

public interface PluginSettings {
    Object get(String key);
}
