/*
 * Merges a batch of option history changes into a set's history and returns a new SetHistory
 * either way. With no existing history, the batch becomes the whole list under setId; otherwise it
 * is appended after the existing entries.
 */
package eps.focuspro.history.service;

import eps.focuspro.DropdownSet.Option;
import eps.focuspro.history.historyObjects.OptionHistoryChange;
import eps.focuspro.history.historyObjects.SetHistory;

import jakarta.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class SetHistoryUpdater<T extends Option> {

    public SetHistory<T> updateSetHistory(@Nullable SetHistory<T> setHistory, List<OptionHistoryChange<T>> changesList, String setId) {
        if (setHistory != null) {
            return updateHistoryList(setHistory, changesList);
        } else {
            return new SetHistory<T>(setId, changesList);
        }
    }

    private SetHistory<T> updateHistoryList(SetHistory<T> setHistory, List<OptionHistoryChange<T>> changesList) {
        // The old list is copied before appending, so the passed-in history's list is not extended
        // here; the set id is taken from the old history, not from setId.
        List<OptionHistoryChange<T>> oldChangeList = new ArrayList<>(setHistory.getHistoryList());
        oldChangeList.addAll(changesList);

        return new SetHistory<>(setHistory.getSetId(), oldChangeList);
    }
}
