// Stand-in for the host's API: a named user-management entity.
package com.atlassian.user;

public interface Entity {
    String getName();
}
