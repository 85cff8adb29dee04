// Stand-in host service: AccessModeService, read-only off unless set.
package com.atlassian.host;

import com.atlassian.confluence.api.service.accessmode.AccessModeService;

public class SimpleAccessModeService implements AccessModeService {

    private volatile boolean readOnly;

    @Override
    public boolean isReadOnlyAccessModeEnabled() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }
}
