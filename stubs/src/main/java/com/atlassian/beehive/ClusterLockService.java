// Stand-in for the host's API: cluster-wide named locks.
package com.atlassian.beehive;

import java.util.concurrent.locks.Lock;

public interface ClusterLockService {
    Lock getLockForName(String name);
}
