// Stand-in host service: CacheManager with in-memory caches (no expiry).
package com.atlassian.host;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.atlassian.cache.Cache;
import com.atlassian.cache.CacheLoader;
import com.atlassian.cache.CacheManager;
import com.atlassian.cache.CacheSettings;

public class MemoryCacheManager implements CacheManager {

    private final Map<String, MemoryCache<?, ?>> caches = new ConcurrentHashMap<>();

    @Override
    @SuppressWarnings("unchecked")
    public <K, V> Cache<K, V> getCache(String name, CacheLoader<K, V> loader, CacheSettings settings) {
        return (Cache<K, V>) caches.computeIfAbsent(name, n -> new MemoryCache<>(loader));
    }

    private static final class MemoryCache<K, V> implements Cache<K, V> {

        private final Map<K, V> values = new ConcurrentHashMap<>();
        private final CacheLoader<K, V> loader;

        MemoryCache(CacheLoader<K, V> loader) {
            this.loader = loader;
        }

        @Override
        public V get(K key) {
            V value = values.get(key);
            if (value == null && loader != null) {
                // Loaded values are not stored, so every miss calls the loader again, unlike
                // Atlassian caches, which keep them.
                return loader.load(key);
            }
            return value;
        }

        @Override
        public void put(K key, V value) {
            if (value == null) {
                values.remove(key);
            } else {
                values.put(key, value);
            }
        }
    }
}
