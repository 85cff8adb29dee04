// Stand-in for the host's API: computes the value of a key missing from a cache.
package com.atlassian.cache;

public interface CacheLoader<K, V> {
    V load(K key);
}
