// Stand-in for the host's API: gives named caches.
package com.atlassian.cache;

public interface CacheManager {
    <K, V> Cache<K, V> getCache(String name, CacheLoader<K, V> loader, CacheSettings settings);
}
