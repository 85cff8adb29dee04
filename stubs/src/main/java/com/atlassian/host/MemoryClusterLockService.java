// Stand-in host service: ClusterLockService giving the same ReentrantLock for the same name.
package com.atlassian.host;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import com.atlassian.beehive.ClusterLockService;

public class MemoryClusterLockService implements ClusterLockService {

    private final Map<String, ReentrantLock> locks = new ConcurrentHashMap<>();

    @Override
    public Lock getLockForName(String name) {
        return locks.computeIfAbsent(name, n -> new ReentrantLock());
    }
}
