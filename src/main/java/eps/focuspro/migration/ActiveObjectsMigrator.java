/*
 * Copies dropdown sets and their change histories from the older database storage into Active
 * Objects, either for the global scope or for one space. Each public entry point checks the target
 * scope for existing text sets and existing status sets separately, and migrates only the kinds
 * that are absent. Once sets of a kind exist in a scope, later calls leave that kind alone. A
 * migration loads the old sets, passes them through the matching reflector, and saves each set
 * under the scope key, where the empty string means global. It then copies that scope's history
 * the same way. Two HistoryAccessor instances share one HistoryDatabase and differ only in the key
 * pair each reads: one reads status (lozenge) history, the other text history.
 */
package eps.focuspro.migration;

import eps.focuspro.DropdownSet.DropdownSet;
import eps.focuspro.DropdownSet.Options.LozengeOption;
import eps.focuspro.DropdownSet.Options.TextOption;
import eps.focuspro.database.DropdownSetLozengeDatabase;
import eps.focuspro.database.DropdownSetTextDatabase;
import eps.focuspro.database.HistoryDatabase;
import eps.focuspro.edm.persistence.SetEntityAccessor;
import eps.focuspro.edm.persistence.SetHistoryAccesor;
import eps.focuspro.history.historyAccessors.HistoryAccessor;
import eps.focuspro.history.historyObjects.SetHistory;
import eps.focuspro.migration.reflectors.LozengeReflector;
import eps.focuspro.migration.reflectors.TextReflector;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActiveObjectsMigrator {
    private final LozengeReflector lozengeReflector = new LozengeReflector();
    private final TextReflector textReflector = new TextReflector();
    private final DropdownSetLozengeDatabase dropdownSetLozengeDatabase;
    private final DropdownSetTextDatabase dropdownSetTextDatabase;
    private final SetEntityAccessor setEntityAccessor;
    private final HistoryAccessor oldLozengeHistoryAccessor;
    private final HistoryAccessor oldTextHistoryAccessor;
    private final SetHistoryAccesor setHistoryAccesor;
    private static final Logger log = LoggerFactory.getLogger(StatusMigrationTaskInvoker.class);

    /**
     * Both history accessors wrap the same historyDatabase, and only the keys set below tell them
     * apart. Those keys are configured here, in the constructor, before any save*HistoryInAo
     * method can read through the accessors.
     */
    public ActiveObjectsMigrator(HistoryDatabase historyDatabase, DropdownSetLozengeDatabase dropdownSetLozengeDatabase, DropdownSetTextDatabase dropdownSetTextDatabase, SetEntityAccessor setEntityAccessor, SetHistoryAccesor setHistoryAccesor) {
        this.dropdownSetLozengeDatabase = dropdownSetLozengeDatabase;
        this.dropdownSetTextDatabase = dropdownSetTextDatabase;
        this.setEntityAccessor = setEntityAccessor;
        this.oldLozengeHistoryAccessor = new HistoryAccessor(historyDatabase);
        this.oldTextHistoryAccessor = new HistoryAccessor(historyDatabase);
        this.setHistoryAccesor = setHistoryAccesor;
        // Each accessor gets an admin-named key followed by a space-named key; the status
        // accessor's keys differ from the text accessor's.
        this.oldLozengeHistoryAccessor.setDatabaseKeys("status-set-history-list-admin2", "status-set-history-list-space2");
        this.oldTextHistoryAccessor.setDatabaseKeys("text-set-history-list-admin", "text-set-history-list-space");
    }

    /**
     * The empty string is the scope key for global sets, used both in the presence checks and when
     * saving. Text and status sets are checked independently, so one kind can migrate while the
     * other is skipped and only logged.
     */
    public void migrateGlobalSets() {
        if (setEntityAccessor.areThereNoTextSetsPresent("")){
            migrateGlobalTextSets();
        }else{ log.info("Didn't migrate global text sets from bandana as there were already sets present!"); }

        if (setEntityAccessor.areThereNoStatusSetsPresent("")) {
            migrateGlobalLozenges();
        }else{ log.info("Didn't migrate global status sets from bandana as there were already sets present!"); }
    }

    /**
     * Works like migrateGlobalSets but is scoped to spaceKey. Text sets are handled before status
     * sets, and each kind is skipped when the space already holds sets of that kind.
     */
    public void migrateSetsForSpace(String spaceKey) {
        if (setEntityAccessor.areThereNoTextSetsPresent(spaceKey)) {
            migrateTextSetsForSpace(spaceKey);
        } else { log.info("Didn't migrate space text sets from bandana as there were already sets present!"); }

        if(setEntityAccessor.areThereNoStatusSetsPresent(spaceKey)) {
            migrateStatusSetsForSpace(spaceKey);
        } else { log.info("Didn't migrate space status sets from bandana as there were already sets present!"); }

    }

    /**
     * Sets are saved before their history, and both steps use the global scope. If the old storage
     * returns no sets, nothing is written for the sets, but the history is still copied.
     */
    private void migrateGlobalTextSets() {
        List<DropdownSet<TextOption>> list = dropdownSetTextDatabase.getGlobalDropdownSets();
        List<DropdownSet<TextOption>> dropdownSets = textReflector.reflectTextDropdowns(list);
        saveTextSetsInAo(dropdownSets, "");
        saveGlobalTextSetHistoryInAo();
    }

    private void migrateGlobalLozenges() {
        List<DropdownSet<LozengeOption>> list = dropdownSetLozengeDatabase.getGlobalDropdownSets();
        List<DropdownSet<LozengeOption>> dropdownSets = lozengeReflector.reflectLozengeDropdownSets(list);
        saveLozengeSetsInAo(dropdownSets, "");
        saveGlobalLozengeSetHistoryInAo();
    }

    /**
     * Space variant of the status flow: it reads the old space sets for spaceKey, saves them under
     * that key, and then copies that space's status history.
     */
    private void migrateStatusSetsForSpace(String spaceKey) {
        List<DropdownSet<LozengeOption>> list = dropdownSetLozengeDatabase.getSpaceDropdownSets(spaceKey);
        List<DropdownSet<LozengeOption>> dropdownSets = lozengeReflector.reflectLozengeDropdownSets(list);
        saveLozengeSetsInAo(dropdownSets, spaceKey);
        saveSpaceLozengeSetHistoryInAo(spaceKey);
    }

    private void migrateTextSetsForSpace(String spaceKey) {
        List<DropdownSet<TextOption>> list = dropdownSetTextDatabase.getSpaceDropdownSets(spaceKey);
        List<DropdownSet<TextOption>> dropdownSets = textReflector.reflectTextDropdowns(list);
        saveTextSetsInAo(dropdownSets, spaceKey);
        saveSpaceTextSetHistoryInAo(spaceKey);
    }

    /**
     * Each set is saved by its own call under spaceKey. A null list throws NullPointerException at
     * the isEmpty call.
     */
    private void saveLozengeSetsInAo(final List<DropdownSet<LozengeOption>> list, final String spaceKey) {
        if(!list.isEmpty()) {
            for (DropdownSet<LozengeOption> dropdownSet : list) {
                setEntityAccessor.saveLozengeSetUnTransactional(dropdownSet, spaceKey);
            }
        }
    }

    private void saveTextSetsInAo(final List<DropdownSet<TextOption>> list, final String spaceKey) {
        if(!list.isEmpty()) {
            for (DropdownSet<TextOption> dropdownSet : list) {
                setEntityAccessor.saveTextSetUnTransactional(dropdownSet, spaceKey);
            }
        }
    }

    /**
     * Old history entries come back as raw Objects, and the reflector converts them to typed
     * SetHistory values before each one is saved. No scope key is passed to the save call.
     */
    private void saveGlobalLozengeSetHistoryInAo() {
        List<Object> globalStatusSetHistories = oldLozengeHistoryAccessor.getGlobalStatusSetHistories();
        List<SetHistory<LozengeOption>> setHistories = lozengeReflector.reflectLozengeSetHistory(globalStatusSetHistories);
        for (SetHistory<LozengeOption> globalStatusSetHistory : setHistories) {
            setHistoryAccesor.saveLozengeHistoryChangeNotTransactional(globalStatusSetHistory);
        }
    }

    /**
     * Reads the global list through the text accessor; the local name refers to status histories,
     * but the data comes from the text keys configured in the constructor.
     */
    private void saveGlobalTextSetHistoryInAo() {
        List<Object> globalStatusSetHistories = oldTextHistoryAccessor.getGlobalStatusSetHistories();
        List<SetHistory<TextOption>> histories = textReflector.reflectTextSetHistory(globalStatusSetHistories);
        for(SetHistory<TextOption> history : histories) {
            setHistoryAccesor.saveTextHistoryChangeNotTransactional(history);
        }
    }

    /**
     * Same conversion and save as the global variant, but it reads the status accessor's space
     * list for spaceKey.
     */
    private void saveSpaceLozengeSetHistoryInAo(String spaceKey) {
        List<Object> spaceStatusSetHistories = oldLozengeHistoryAccessor.getSpaceStatusSetHistories(spaceKey);
        List<SetHistory<LozengeOption>> setHistories = lozengeReflector.reflectLozengeSetHistory(spaceStatusSetHistories);
        for (SetHistory<LozengeOption> spaceStatusSetHistory : setHistories) {
            setHistoryAccesor.saveLozengeHistoryChangeNotTransactional(spaceStatusSetHistory);
        }
    }

    /**
     * Text counterpart of the space history copy: it reads the text accessor's space list for
     * spaceKey and saves each converted entry.
     */
    private void saveSpaceTextSetHistoryInAo(String spaceKey) {
        List<Object> spaceStatusSetHistories = oldTextHistoryAccessor.getSpaceStatusSetHistories(spaceKey);
        List<SetHistory<TextOption>> histories = textReflector.reflectTextSetHistory(spaceStatusSetHistories);
        for(SetHistory<TextOption> history : histories) {
            setHistoryAccesor.saveTextHistoryChangeNotTransactional(history);
        }
    }

}
