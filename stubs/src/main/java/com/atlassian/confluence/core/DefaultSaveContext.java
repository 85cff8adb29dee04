// Stand-in for the host's API: a SaveContext that records its flags.
package com.atlassian.confluence.core;

import com.atlassian.confluence.pages.PageUpdateTrigger;

public class DefaultSaveContext implements SaveContext {
    public static final SaveContext MINOR_EDIT = new DefaultSaveContext(true, false, true, null);

    private final boolean minorEdit;
    private final boolean suppressNotifications;
    private final boolean updateLastModifier;
    private final PageUpdateTrigger updateTrigger;

    private DefaultSaveContext(boolean minorEdit, boolean suppressNotifications, boolean updateLastModifier, PageUpdateTrigger updateTrigger) {
        this.minorEdit = minorEdit;
        this.suppressNotifications = suppressNotifications;
        this.updateLastModifier = updateLastModifier;
        this.updateTrigger = updateTrigger;
    }

    @Override
    public boolean isMinorEdit() {
        return minorEdit;
    }

    @Override
    public boolean isSuppressNotifications() {
        return suppressNotifications;
    }

    @Override
    public boolean isUpdateLastModifier() {
        return updateLastModifier;
    }

    @Override
    public PageUpdateTrigger getUpdateTrigger() {
        return updateTrigger;
    }

    /**
     * Only three settings here; the host's builder offers more, such as suppressEvents.
     */
    public static class Builder {
        private boolean suppressNotifications;
        private boolean updateLastModifier;
        private PageUpdateTrigger updateTrigger;

        public Builder() {
        }

        public Builder updateLastModifier(boolean updateLastModifier) {
            this.updateLastModifier = updateLastModifier;
            return this;
        }

        public Builder suppressNotifications(boolean suppressNotifications) {
            this.suppressNotifications = suppressNotifications;
            return this;
        }

        public Builder updateTrigger(PageUpdateTrigger updateTrigger) {
            this.updateTrigger = updateTrigger;
            return this;
        }

        public DefaultSaveContext build() {
            return new DefaultSaveContext(false, suppressNotifications, updateLastModifier, updateTrigger);
        }
    }
}
