// Stand-in for the host's API: settings of a cache, made by CacheSettingsBuilder.
package com.atlassian.cache;

/**
 * Unlike the library's CacheSettings, this stub offers no getters, only toString.
 */
public final class CacheSettings {

    private final Long expireAfterAccessMillis;
    private final Long expireAfterWriteMillis;
    private final boolean remote;

    CacheSettings(Long expireAfterAccessMillis, Long expireAfterWriteMillis, boolean remote) {
        this.expireAfterAccessMillis = expireAfterAccessMillis;
        this.expireAfterWriteMillis = expireAfterWriteMillis;
        this.remote = remote;
    }

    @Override
    public String toString() {
        return "CacheSettings[expireAfterAccessMillis=" + expireAfterAccessMillis
                + ", expireAfterWriteMillis=" + expireAfterWriteMillis + ", remote=" + remote + "]";
    }
}
