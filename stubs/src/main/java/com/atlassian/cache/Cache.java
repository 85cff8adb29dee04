// Stand-in for the host's API: a named cache.
package com.atlassian.cache;

public interface Cache<K, V> {

    V get(K key);

    void put(K key, V value);
}
