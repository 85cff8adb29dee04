/*
 * Stores the plugin's schema version as a row of the EdmSchemaVersion entity through
 * ActiveObjects. getGlobalSchemaVersion only reads it. getAndUpdateSchemaVersion first reduces the
 * table to one row and may raise its value to the schema version held in DatabaseSettings.
 * saveGlobalSchemaVersion overwrites the first row, or creates one when the table is empty.
 */
package eps.focuspro.edm.persistence.config.daos;

import com.atlassian.activeobjects.external.ActiveObjects;

import eps.focuspro.configui.DatabaseSettings;
import eps.focuspro.configui.DatabaseSettingsManager;
import eps.focuspro.edm.persistence.entities.EdmSchemaVersion;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class to handle the schema version
 */
public class SchemaVersionHandler
{
    private final DatabaseSettingsManager databaseSettingsManager;
    private final ActiveObjects ao;

    private static final Logger log = LoggerFactory.getLogger(SchemaVersionHandler.class);

    public SchemaVersionHandler(DatabaseSettingsManager databaseSettingsManager, ActiveObjects ao)
    {
        this.databaseSettingsManager = databaseSettingsManager;
        this.ao = Objects.requireNonNull(ao);
    }

    /**
     * A missing row counts as version 0. When there are several rows, the first one returned is
     * used and the extra rows are left in place.
     */
    public int getGlobalSchemaVersion()
    {
        EdmSchemaVersion schemaVersionEntity = getSchemaVersionEntity();

        return schemaVersionEntity == null ? 0 : schemaVersionEntity.getSchemaVersion();
    }

    /**
     * Gets the schema version and update it if there is a higher value in the bandana store.
     *
     * @return The stable schema version value of the EdmSchemaVersion-Table.
     */
    public int getAndUpdateSchemaVersion()
    {
        // When the stored value is not 4, the higher of the stored value and the settings value
        // wins and is saved. For example, a stored 0 with settings 2 becomes 2 and returns 2, and
        // a stored 3 with settings 2 stays 3. A stored 4 skips reading the settings.
        EdmSchemaVersion edmSchemaVersion = getSchemaVersionEntityAndAssureConsistency();
        if (edmSchemaVersion.getSchemaVersion() != 4)
        {
            int bandanaSchemaVersion = getBandanaSchemaVersion();
            if (bandanaSchemaVersion > edmSchemaVersion.getSchemaVersion())
            {
            	log.info("Updating EDM Schema version from {} to {} (Schema Version Value from Bandana Store)", edmSchemaVersion.getSchemaVersion(), bandanaSchemaVersion);
                edmSchemaVersion.setSchemaVersion(bandanaSchemaVersion);
                edmSchemaVersion.save();
            }
        }

        return edmSchemaVersion.getSchemaVersion();
    }

    public void saveGlobalSchemaVersion(int version)
    {
        int finalVersion = saveAoSchemaVersion(version);
        log.info("Updated EDM Schema version: '{}'",finalVersion);
    }

    private int saveAoSchemaVersion(int version)
    {
        log.info("Trying to save new AoSchemaVersion of the Easy Dropdown Menu: Version: " + version);
        // The first row found is overwritten, and a new row is created only when none exists. The
        // value returned is read back from the saved entity.
        EdmSchemaVersion entity = getSchemaVersionEntity();
        if (entity == null)
        {
            entity = ao.create(EdmSchemaVersion.class);
        }
        entity.setSchemaVersion(version);
        entity.save();
        return entity.getSchemaVersion();
    }

    private int getBandanaSchemaVersion()
    {
        DatabaseSettings dbSettings = databaseSettingsManager.getDbSettings();
        return dbSettings.getSchemaVersion();
    }

    private EdmSchemaVersion getSchemaVersionEntityAndAssureConsistency()
    {
        EdmSchemaVersion[] edmSchemaVersions = ao.find(EdmSchemaVersion.class);
        // The first element is kept and every later one is deleted. The array still holds the
        // deleted entries, but only index 0 is returned.
        if (edmSchemaVersions.length > 1)
        {
            //in case there is more than one entry there is something wrong
            for (int i = 1; i < edmSchemaVersions.length; ++i)
            {
                ao.delete(edmSchemaVersions[i]);
            }
        }
        // An empty table gets a new row saved with 0, so the caller always receives a stored
        // entity it can update.
        if (edmSchemaVersions.length == 0)
        {
            EdmSchemaVersion edmSchemaVersion = ao.create(EdmSchemaVersion.class);
            edmSchemaVersion.setSchemaVersion(0);
            edmSchemaVersion.save();
            return edmSchemaVersion;
        }
        return edmSchemaVersions[0];
    }

    private EdmSchemaVersion getSchemaVersionEntity()
    {
        EdmSchemaVersion[] edmSchemaVersions = ao.find(EdmSchemaVersion.class);
        if (edmSchemaVersions.length == 0)
        {
            return null;
        }
        return edmSchemaVersions[0];
    }

}
