// Stand-in for the host's API: builder of CacheSettings.
package com.atlassian.cache;

import java.util.concurrent.TimeUnit;

/**
 * Holds only three settings, while the library's builder also offers maxEntries, local and others.
 */
public class CacheSettingsBuilder {

    private Long expireAfterAccessMillis;
    private Long expireAfterWriteMillis;
    private boolean remote;

    public CacheSettingsBuilder expireAfterAccess(long duration, TimeUnit unit) {
        expireAfterAccessMillis = unit.toMillis(duration);
        return this;
    }

    public CacheSettingsBuilder expireAfterWrite(long duration, TimeUnit unit) {
        expireAfterWriteMillis = unit.toMillis(duration);
        return this;
    }

    public CacheSettingsBuilder remote() {
        remote = true;
        return this;
    }

    public CacheSettings build() {
        return new CacheSettings(expireAfterAccessMillis, expireAfterWriteMillis, remote);
    }
}
