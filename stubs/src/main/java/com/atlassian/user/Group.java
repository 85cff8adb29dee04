// Stand-in for the host's API: a user group.
package com.atlassian.user;

public interface Group extends Entity {
}
