// Stand-in for the host's API: the data a migration listener may access.
package com.atlassian.migration.app.tracker;

public enum AccessScope {
    APP_DATA_UGC, MIGRATION_TRACING_PRODUCT
}
