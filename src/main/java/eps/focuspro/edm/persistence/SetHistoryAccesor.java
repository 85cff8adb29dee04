/*
 * Stores and loads per-set history rows for both set kinds in the single SetHistoryEntity table,
 * keyed by set id. Saving replaces the history: every row for the set id is deleted, then the
 * kind's converter writes the new history through ao. Reads and deletes load every history row and
 * filter by set id in Java. Modifying methods throw IllegalStateException in read-only mode after
 * logging a warning.
 */
package eps.focuspro.edm.persistence;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.api.service.accessmode.AccessModeService;

import eps.focuspro.DropdownSet.Options.LozengeOption;
import eps.focuspro.DropdownSet.Options.TextOption;
import eps.focuspro.edm.persistence.entities.SetHistoryEntity;
import eps.focuspro.history.historyObjects.SetHistory;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SetHistoryAccesor {
    private final ActiveObjects ao;
    private final HistoryLozengeEntityConverter historyLozengeEntityConverter;
    private final HistoryTextEntityConverter historyTextEntityConverter;
    private final AccessModeService accessModeService;

    private static final Logger log = LoggerFactory.getLogger(SetHistoryAccesor.class);

    public SetHistoryAccesor(ActiveObjects ao, AccessModeService accessModeService) {
        this.ao = Objects.requireNonNull(ao);
        historyLozengeEntityConverter = new HistoryLozengeEntityConverter();
        historyTextEntityConverter = new HistoryTextEntityConverter();
        this.accessModeService = accessModeService;
    }

    /**
     * The rows for the id are collected and handed to the lozenge converter together with the id.
     * The table holds both kinds, so the caller chooses the kind by which method it calls.
     */
    public SetHistory<LozengeOption> getLozengeHistoryChange(String setId){
        List<SetHistoryEntity> setHistoryChangeEntityList = getSetHistoryChangeEntity(setId);
        return historyLozengeEntityConverter.convertFromEntity(setHistoryChangeEntityList,setId);
    }

    /**
     * Removes every history row for the id; an id with no rows is a no-op, but read-only mode
     * still throws.
     */
    public void deleteSetHistory(String setId) {
        if (!accessModeService.isReadOnlyAccessModeEnabled()) {
            deleteOldEntities(setId);
            return;
        }
        log.warn("Couldn't delete set history because read only mode is active.");
        throw new IllegalStateException("Cannot execute modifying database access in readonly mode.");

    }

    /**
     * Old rows are deleted before the converter writes, so saving the same history twice leaves
     * one copy rather than two.
     */
    public void saveLozengeHistoryChangeNotTransactional(SetHistory<LozengeOption> setHistory){
        if (!accessModeService.isReadOnlyAccessModeEnabled()) {
            deleteOldEntities(setHistory.getSetId());
            historyLozengeEntityConverter.convertToEntity(setHistory,ao);
            return;
        }
        log.warn("Couldn't save status set history because read only mode is active.");
        throw new IllegalStateException("Cannot execute modifying database access in readonly mode.");
    }

    /**
     * Same row collection as the lozenge read, handed to the text converter.
     */
    public SetHistory<TextOption> getTextHistoryChange(String setId){
        List<SetHistoryEntity> setHistoryChangeEntityList = getSetHistoryChangeEntity(setId);
        return historyTextEntityConverter.convertFromEntity(setHistoryChangeEntityList,setId);
    }

    public void saveTextHistoryChangeNotTransactional(SetHistory<TextOption> setHistory){
        if (!accessModeService.isReadOnlyAccessModeEnabled()) {
            deleteOldEntities(setHistory.getSetId());
            historyTextEntityConverter.convertToEntity(setHistory,ao);
            return;
        }
        log.warn("Couldn't save text set history because read only mode is active.");
        throw new IllegalStateException("Cannot execute modifying database access in readonly mode.");
    }

    /**
     * Loads the whole table and keeps the rows whose set id equals the argument; with no match the
     * result is an empty list, and a null setId throws NullPointerException.
     */
    private List<SetHistoryEntity> getSetHistoryChangeEntity(String setId) {
        List<SetHistoryEntity> setHistoryChangeEntityList = new ArrayList<>();
        for (SetHistoryEntity setHistoryChangeEntity : ao.find(SetHistoryEntity.class)) {
            if (setId.equals(setHistoryChangeEntity.getSetId())) {
                setHistoryChangeEntityList.add(setHistoryChangeEntity);
            }
        }
        return setHistoryChangeEntityList;
    }

    /**
     * Same full scan as the read, deleting each match one at a time.
     */
    private void deleteOldEntities(String setId){
        for (SetHistoryEntity entity : ao.find(SetHistoryEntity.class)) {
            if (setId.equals(entity.getSetId())) {
                ao.delete(entity);
            }
        }
    }
}
