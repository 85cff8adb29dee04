// Stand-in for the host's API: the status of a space.
package com.atlassian.confluence.spaces;

public enum SpaceStatus {
    CURRENT
}
