/*
 * Deprecated wrapper that reads global and per-space status set histories from HistoryDatabase,
 * using database keys held as instance state. setDatabaseKeys must be called before either getter;
 * until then both keys are null and are passed to the database as null.
 */
package eps.focuspro.history.historyAccessors;

import eps.focuspro.database.HistoryDatabase;

import java.util.List;

@Deprecated
public class HistoryAccessor
{
    private final HistoryDatabase statusSetHistoryDatabase;
    private String                globalDatabaseKey;
    private String                spaceDatabaseKey;

    public HistoryAccessor(final HistoryDatabase statusSetHistoryDatabase)
    {
        this.statusSetHistoryDatabase = statusSetHistoryDatabase;
    }

    /**
     * Replaces both keys at once; every later read on this instance uses the newest pair.
     */
    public void setDatabaseKeys(final String globalDatabaseKey, final String spaceDatabaseKey)
    {
        this.globalDatabaseKey = globalDatabaseKey;
        this.spaceDatabaseKey = spaceDatabaseKey;
    }

    public List<Object> getGlobalStatusSetHistories()
    {
        return statusSetHistoryDatabase.getGlobalStatusSetHistoryList(globalDatabaseKey);
    }

    public List<Object> getSpaceStatusSetHistories(final String spaceKey)
    {
        return statusSetHistoryDatabase.getSpaceStatusSetHistoryList(spaceKey, spaceDatabaseKey);
    }
}
