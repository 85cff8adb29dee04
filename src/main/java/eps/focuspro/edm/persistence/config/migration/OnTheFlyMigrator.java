/*
 * Builds settings objects from older stored configuration. Global settings are copied field by
 * field from DatabaseSettingsManager's DatabaseSettings. Space settings are built from the CSS
 * classes and groups that SpaceSettings loads for a space key. Both are returned to the caller,
 * and nothing here saves them.
 */
package eps.focuspro.edm.persistence.config.migration;

import eps.focuspro.configui.DatabaseSettings;
import eps.focuspro.configui.DatabaseSettingsManager;
import eps.focuspro.configui.spaceconfig.SpaceSettings;
import eps.focuspro.edm.persistence.config.EdmGlobalSettings;
import eps.focuspro.edm.persistence.config.EdmSpaceSettings;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Migration methods
 */
public class OnTheFlyMigrator
{
    private final DatabaseSettingsManager databaseSettingsManager;
    private final SpaceSettings spaceSettings;

    private static final Logger log = LoggerFactory.getLogger(OnTheFlyMigrator.class);

    public OnTheFlyMigrator(DatabaseSettingsManager databaseSettingsManager, SpaceSettings spaceSettings)
    {
        this.databaseSettingsManager = databaseSettingsManager;
        this.spaceSettings = spaceSettings;
    }

    public EdmGlobalSettings createGlobalSettings()
    {
        log.info("Migrating Global Easy Dropdown Menu Settings");
        return createFromPluginSettings();
    }

    public EdmSpaceSettings migrateSpaceSettings(String spaceKey)
    {
        // Both lists are read before the emptiness check, so a space with only groups or only CSS
        // classes still produces settings.
        List<String> cssClasses = spaceSettings.loadCss(spaceKey);
        List<String> groups = spaceSettings.loadGroups(spaceKey);
        // Null means the space had neither CSS classes nor groups, and callers must handle that
        // case.
        if (cssClasses.isEmpty() && groups.isEmpty())
        {
            // there were no space settings in the properties
            return null;
        }
        return new EdmSpaceSettings(spaceKey, cssClasses, groups);
    }

    private EdmGlobalSettings createFromPluginSettings()
    {
        DatabaseSettings databaseSettings = databaseSettingsManager.getDbSettings();

        // The constructor arguments are positional: three default CSS values, then three flags,
        // then the CSS class list and the permitted group names. A change to the order in
        // EdmGlobalSettings has to be matched here.
        return new EdmGlobalSettings(databaseSettings.getDefaultEditModeCss(),
                databaseSettings.getDefaultNonPredifinedCss(),
                databaseSettings.getDefaultPredefinedCss(),
                databaseSettings.isSuppressNotifications(),
                databaseSettings.isAllowAnonymous(),
                databaseSettings.isAllowWithoutEditPermissions(),
                databaseSettings.getCssClasses(),
                databaseSettings.getPermittedGroupNames());
    }
}
