// Stand-in for the host's API: a user.
package com.atlassian.confluence.user;

public interface ConfluenceUser {
    String getName();
}
