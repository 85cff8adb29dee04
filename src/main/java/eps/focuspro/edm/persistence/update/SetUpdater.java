/*
 * Applies create, update, restore and delete requests to text and status (lozenge) dropdown sets
 * while keeping each set's change history in step. Each write first reads current state through
 * SetEntityAccessor and SetHistoryAccesor, then builds the new DropdownSet, and then asks the
 * matching HistoryService for the new SetHistory. Finally, set and history are written together
 * inside a single TransactionTemplate call. Missing sets raise DataNotFoundException and clashing
 * ids raise DuplicatedDataException before anything is written. The text and status paths mirror
 * each other, differing only in which accessor methods and history service they call.
 */
package eps.focuspro.edm.persistence.update;

import com.atlassian.sal.api.transaction.TransactionTemplate;

import eps.focuspro.DropdownSet.DropdownSet;
import eps.focuspro.DropdownSet.Option;
import eps.focuspro.DropdownSet.Options.LozengeOption;
import eps.focuspro.DropdownSet.Options.TextOption;
import eps.focuspro.edm.persistence.SetEntityAccessor;
import eps.focuspro.edm.persistence.SetHistoryAccesor;
import eps.focuspro.history.historyObjects.SetHistory;
import eps.focuspro.history.service.HistoryService;
import eps.focuspro.rest.dtos.DropdownSetComplete;
import eps.focuspro.rest.dtos.RestoreStatusOptionDto;
import eps.focuspro.rest.dtos.RestoreTextOptionDto;
import eps.focuspro.rest.helper.exceptions.DataNotFoundException;
import eps.focuspro.rest.helper.exceptions.DuplicatedDataException;

import jakarta.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SetUpdater {

    private final SetHistoryAccesor setHistoryAccesor;
    /**
     * One history service per option type; every public method uses the one matching its set type.
     */
    private final HistoryService<LozengeOption> statusHistoryService;
    private final HistoryService<TextOption> textHistoryService;
    private final SetEntityAccessor setEntityAccessor;
    private final TransactionTemplate transactionTemplate;

    private static final Logger log = LoggerFactory.getLogger(SetUpdater.class);

    public SetUpdater(SetHistoryAccesor setHistoryAccesor, HistoryService<LozengeOption> statusHistoryService,
                      HistoryService<TextOption> textHistoryService, SetEntityAccessor setEntityAccessor,
                      TransactionTemplate transactionTemplate) {
        this.setHistoryAccesor = setHistoryAccesor;
        this.statusHistoryService = statusHistoryService;
        this.textHistoryService = textHistoryService;
        this.setEntityAccessor = setEntityAccessor;
        this.transactionTemplate = transactionTemplate;
    }

    public void updateTextSet(DropdownSetComplete<TextOption> input) {

        // Looked up by id alone, so the input's space key plays no part in this existence check.
        DropdownSet<TextOption> oldDropdownSet = setEntityAccessor.getTextSet(input.id);

        // Fails before any history is computed or written, so nothing is stored for an unknown id.
        if (oldDropdownSet == null) {
            log.error("The set you want to update doesn't exist yet");
            throw new DataNotFoundException("The set tried to update doesn't exist");
        }

        // The input's option array fully replaces the stored options; an option left out of the
        // array is absent from the new set.
        DropdownSet<TextOption> newDropdownSet = computeNewDropdownSet(input.id, input.name, input.optionsList);
        SetHistory<TextOption> oldSetHistory = setHistoryAccesor.getTextHistoryChange(input.id);

        // The previous history, the new set and the old set go to the history service together. If
        // it returns null, saveTextTransactional stores only the set.
        SetHistory<TextOption> setHistory = textHistoryService.createHistory(oldSetHistory, newDropdownSet, oldDropdownSet);

        saveTextTransactional(setHistory, newDropdownSet, input.spaceKey);
    }

    public void restoreTextOption(RestoreTextOptionDto input) {

        DropdownSet<TextOption> textSet = null;
        // Candidates come from the accessor's space-or-global lookup for the request's space key.
        // The set must appear in this list to be restorable.
        List<DropdownSet<TextOption>> textSetsSpaceOrGlobal = setEntityAccessor.getTextSetsSpaceOrGlobal(input.spaceKey);

        // Scans every set with no break, so if several shared the id, the last match would be
        // used.
        for (DropdownSet<TextOption> textOptionDropdownSet : textSetsSpaceOrGlobal) {
            if (textOptionDropdownSet.getId().equals(input.setId)) {
                textSet = textOptionDropdownSet;
            }
        }

        if (textSet == null) {
            log.error("The DropdownSet that a Text Option should be restored didn't exist");
            throw new DataNotFoundException("The DropdownSet that a Text Option should be restored didn't exist");
        }


        // This same list reference is appended to and then handed to the new DropdownSet below.
        List<TextOption> options = textSet.getOptionsList();
        // Restoring is refused when the id is already present. For example, restoring option "a"
        // into a set that holds "a" throws DuplicatedDataException.
        if (options.stream().anyMatch(textOption -> textOption.getId().equals(input.optionId))) {
            log.warn("The option tried to get restored already exists in the set");
            throw new DuplicatedDataException("The option tried to get restored already exists in the set");
        }

        // The restored option takes its id and name from the request, not from stored history.
        TextOption restoredTextOption = new TextOption(input.optionId, input.optionName);
        options.add(restoredTextOption);
        DropdownSet<TextOption> newDropdownSet = new DropdownSet<>(textSet.getId(), textSet.getName(), options);

        SetHistory<TextOption> oldSetHistory = setHistoryAccesor.getTextHistoryChange(input.setId);
        SetHistory<TextOption> newSetHistory = textHistoryService.updateSetHistoryWithRestoredItem(oldSetHistory, restoredTextOption);

        // Saved inline rather than through saveTextTransactional, so here the set is written
        // before the history. Both writes still run in one transaction.
        transactionTemplate.execute(() -> {
            setEntityAccessor.saveTextSetUnTransactional(newDropdownSet, input.spaceKey);
            setHistoryAccesor.saveTextHistoryChangeNotTransactional(newSetHistory);
            return true;
        });
    }

    public void updateStatusSet(DropdownSetComplete<LozengeOption> input) {

        // Same flow as updateTextSet: it checks by id only, rebuilds the set from the input array,
        // derives history, then saves both.
        DropdownSet<LozengeOption> oldLozengeSet = setEntityAccessor.getLozengeSet(input.id);

        if (oldLozengeSet == null) {
            log.error("The set you want to update doesn't exist yet");
            throw new DataNotFoundException("set to update wasn't found");
        }

        DropdownSet<LozengeOption> newDropdownSet = computeNewDropdownSet(input.id, input.name, input.optionsList);
        SetHistory<LozengeOption> oldSetHistory = setHistoryAccesor.getLozengeHistoryChange(input.id);

        SetHistory<LozengeOption> setHistory = statusHistoryService.createHistory(oldSetHistory, newDropdownSet, oldLozengeSet);

        saveStatusTransactional(setHistory, newDropdownSet, input.spaceKey);
    }

    public void restoreStatusOption(RestoreStatusOptionDto input) {

        DropdownSet<LozengeOption> statusSet = null;
        List<DropdownSet<LozengeOption>> lozengeSetsSpaceOrGlobal = setEntityAccessor.getLozengeSetsSpaceOrGlobal(input.spaceKey);

        for (DropdownSet<LozengeOption> lozengeOptionDropdownSet : lozengeSetsSpaceOrGlobal) {
            if (lozengeOptionDropdownSet.getId().equals(input.setId)) {
                statusSet = lozengeOptionDropdownSet;
            }
        }

        if (statusSet == null) {
            String message = "The DropdownSet that a Status Option should be restored didn't exist";
            log.error(message);
            throw new DataNotFoundException(message);
        }


        // As in the text restore, this list is extended in place and reused for the new set.
        List<LozengeOption> options = statusSet.getOptionsList();
        if (options.stream().anyMatch(lozengeOption -> lozengeOption.getId().equals(input.optionId))) {
            String message = "The option tried to get restored already exists in the set";
            log.warn(message);
            throw new DuplicatedDataException(message);
        }

        // Colour, subtle and text-colour flags all come from the request, so the restored option
        // gets whatever styling the caller sends.
        LozengeOption restoredStatusOption = new LozengeOption(input.optionId, input.optionName, input.optionColor, input.optionSubtle, input.optionTextColor);
        options.add(restoredStatusOption);
        DropdownSet<LozengeOption> newDropdownSet = new DropdownSet<>(statusSet.getId(), statusSet.getName(), options);

        SetHistory<LozengeOption> oldSetHistory = setHistoryAccesor.getLozengeHistoryChange(input.setId);
        SetHistory<LozengeOption> newSetHistory = statusHistoryService.updateSetHistoryWithRestoredItem(oldSetHistory, restoredStatusOption);

        // Unlike the text restore, this path goes through saveStatusTransactional, which writes
        // history before the set.
        saveStatusTransactional(newSetHistory, newDropdownSet, input.spaceKey);
    }

    /**
     * Returns the id actually used, which is generated when the caller passes none.
     */
    public String createStatusSet(String setName, @Nullable String setId, String spaceKey, List<LozengeOption> options) {

        // A blank id (null, empty or whitespace only) is replaced by a random UUID. For example, "
        // " becomes a 36-character UUID string.
        if (StringUtils.isBlank(setId)) {
            setId = UUID.randomUUID().toString();
        }

        // Runs after UUID generation, so generated ids are checked too. The check covers both text
        // and lozenge sets, so ids are unique across the two kinds.
        validateSetCreationInput(setId);

        DropdownSet<LozengeOption> dropdownSet = new DropdownSet<>(setId, setName, options);
        // A null previous history and a null old set tell the history service this is a brand-new
        // set.
        SetHistory<LozengeOption> history = statusHistoryService.createHistory(null, dropdownSet, null);

        saveStatusTransactional(history, dropdownSet, spaceKey);
        return setId;
    }

    public String createTextSet(String setName, @Nullable String setId, String spaceKey, List<TextOption> options) {

        // As in createStatusSet, a blank id is replaced with a random UUID before the uniqueness
        // check.
        if (StringUtils.isBlank(setId)) {
            setId = UUID.randomUUID().toString();
        }

        validateSetCreationInput(setId);

        DropdownSet<TextOption> dropdownSet = new DropdownSet<>(setId, setName, options);
        SetHistory<TextOption> history = textHistoryService.createHistory(null, dropdownSet, null);

        saveTextTransactional(history, dropdownSet, spaceKey);
        return setId;
    }

    public void deleteTextSet(String setId, String spaceKey) {

        // A null space key becomes an empty string before the lookup.
        if (spaceKey == null) {
            spaceKey = "";
        }

        List<DropdownSet<TextOption>> textSetsSpaceOrGlobal = setEntityAccessor.getTextSetsSpaceOrGlobal(spaceKey);
        // setId.equals is called on the argument, so a null setId throws NullPointerException
        // here.
        boolean isSetPresent = textSetsSpaceOrGlobal.stream().anyMatch(set -> setId.equals(set.getId()));

        if (isSetPresent) {
            // The set entity and its history go in one transaction. deleteSetHistory takes only
            // the id and is shared with status-set deletion.
            transactionTemplate.execute(() -> {
                setEntityAccessor.deleteTextSetEntity(setId);
                setHistoryAccesor.deleteSetHistory(setId);
                return true;
            });
        } else {
            String message = "Deletion of set with id: " + setId + " was not possible, because it couldn't be found";
            log.error(message);
            throw new DataNotFoundException(message);
        }
    }

    public void deleteStatusSet(String setId, String spaceKey) {

        if (spaceKey == null) {
            spaceKey = "";
        }

        List<DropdownSet<LozengeOption>> lozengeSetsSpaceOrGlobal = setEntityAccessor.getLozengeSetsSpaceOrGlobal(spaceKey);
        // Mirrors deleteTextSet: the set must appear in the space-or-global lookup for spaceKey,
        // and a null setId throws here.
        boolean isPresent = lozengeSetsSpaceOrGlobal.stream().anyMatch(set -> setId.equals(set.getId()));

        if (isPresent) {
            transactionTemplate.execute(() -> {
                setEntityAccessor.deleteLozengeSetEntity(setId);
                setHistoryAccesor.deleteSetHistory(setId);
                return true;
            });
        } else {
            String message = "Deletion of set with id: " + setId + " was not possible, because it couldn't be found";
            log.error(message);
            throw new DataNotFoundException(message);
        }
    }

    /**
     * The branch is chosen by which arguments are null. With both present, history and then the
     * set are written. With only the history null, just the set is written. A null set throws
     * without writing anything.
     */
    private void saveStatusTransactional(SetHistory<LozengeOption> setHistory, DropdownSet<LozengeOption> newDropdownSet, String spaceKey) {

        if (setHistory != null && newDropdownSet != null) {
            // Both accessor calls sit inside execute so they share one transaction, and an
            // exception from either one propagates out of execute.
            transactionTemplate.execute(() -> {
                setHistoryAccesor.saveLozengeHistoryChangeNotTransactional(setHistory);
                setEntityAccessor.saveLozengeSetUnTransactional(newDropdownSet, spaceKey);
                return true;
            });
        } else if (setHistory == null && newDropdownSet != null) {
            // no history to record, only the set itself is saved
            transactionTemplate.execute(() -> {
                setEntityAccessor.saveLozengeSetUnTransactional(newDropdownSet, spaceKey);
                return true;
            });
        } else {
            // Reached only when newDropdownSet is null, whatever setHistory is.
            throw new RuntimeException("There was an unexpected error causing the status set to not get saved");
        }
    }

    /**
     * Same three-way branching as saveStatusTransactional, using the text accessors.
     */
    private void saveTextTransactional(SetHistory<TextOption> setHistory, DropdownSet<TextOption> newDropdownSet, String spaceKey) {

        if (setHistory != null && newDropdownSet != null) {
            transactionTemplate.execute(() -> {
                setHistoryAccesor.saveTextHistoryChangeNotTransactional(setHistory);
                setEntityAccessor.saveTextSetUnTransactional(newDropdownSet, spaceKey);
                return true;
            });
        } else if (setHistory == null && newDropdownSet != null) {
            // no history to record, only the set itself is saved
            transactionTemplate.execute(() -> {
                setEntityAccessor.saveTextSetUnTransactional(newDropdownSet, spaceKey);
                return true;
            });
        } else {
            throw new RuntimeException("There was an unexpected error causing the status set to not get saved");
        }
    }

    /**
     * Copies the array into a new resizable ArrayList that is independent of the input array,
     * which Arrays.asList alone would still be backed by. For example, a two-element array yields
     * a two-element list that can grow. A null array throws NullPointerException.
     */
    private <T extends Option> DropdownSet<T> computeNewDropdownSet(String id, String name, T[] optionArray) {

        ArrayList<T> optionsList = new ArrayList<>(Arrays.asList(optionArray));

        return new DropdownSet<>(id, name, optionsList);
    }

    /**
     * Throws DuplicatedDataException when the id is already taken; otherwise it returns without
     * effect.
     */
    private void validateSetCreationInput(String setId) {

        if (idExists(setId)) {
            String message = "The setId trying to create a new set with does already exist";
            log.error(message);
            throw new DuplicatedDataException(message);
        }
    }

    /**
     * An id counts as taken if it names either a text set or a lozenge set. Both lookups always
     * run, and neither filters by space key.
     */
    private boolean idExists(String setId) {

        DropdownSet<TextOption> textSet = setEntityAccessor.getTextSet(setId);
        DropdownSet<LozengeOption> lozengeSet = setEntityAccessor.getLozengeSet(setId);

        return lozengeSet != null || textSet != null;
    }
}
