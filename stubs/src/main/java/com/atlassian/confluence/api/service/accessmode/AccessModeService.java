// Stand-in for the host's API: tells whether the site is in read-only mode.
package com.atlassian.confluence.api.service.accessmode;

public interface AccessModeService {
    boolean isReadOnlyAccessModeEnabled();
}
