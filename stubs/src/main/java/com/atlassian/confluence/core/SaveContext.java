// Stand-in for the host's API: how a content save is to be made.
package com.atlassian.confluence.core;

import com.atlassian.confluence.pages.PageUpdateTrigger;

public interface SaveContext {
    boolean isMinorEdit();

    boolean isSuppressNotifications();

    boolean isUpdateLastModifier();

    PageUpdateTrigger getUpdateTrigger();
}
