// Stand-in host service: BandanaManager over an in-memory map keyed by (context, key).
package com.atlassian.host;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;

public class MemoryBandanaManager implements BandanaManager {

    private final Map<ConfluenceBandanaContext, Map<String, Object>> values = new ConcurrentHashMap<>();

    @Override
    public Object getValue(ConfluenceBandanaContext context, String key) {
        Map<String, Object> byKey = values.get(context);
        return byKey == null ? null : byKey.get(key);
    }

    /** Lets the host fill legacy data; a null value removes the entry. */
    public void setValue(ConfluenceBandanaContext context, String key, Object value) {
        Map<String, Object> byKey = values.computeIfAbsent(context, c -> new ConcurrentHashMap<>());
        if (value == null) {
            byKey.remove(key);
        } else {
            byKey.put(key, value);
        }
    }
}
