// Stand-in host service: PluginSettings over an in-memory map.
package com.atlassian.host;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.atlassian.sal.api.pluginsettings.PluginSettings;

public class MemoryPluginSettings implements PluginSettings {

    private final Map<String, Object> values = new ConcurrentHashMap<>();

    @Override
    public Object get(String key) {
        return values.get(key);
    }

    /** Lets the host fill data; a null value removes the entry. */
    public void put(String key, Object value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }
}
