// Stand-in for the host's API: details of a started migration (the plugin reads none).
package com.atlassian.migration.app.tracker;

public class MigrationDetailsV1 {
}
