/*
 * Builds the change history of a dropdown set by comparing the options of an old set with those of
 * a new one. createHistory matches options by trimmed id and sorts them into added, deleted and
 * changed. Each one becomes an OptionHistoryChange stamped with one shared time string and the
 * current Confluence user. The batch then goes to SetHistoryUpdater, which merges it into the
 * existing history or starts a new one. updateSetHistoryWithRestoredItem skips the comparison and
 * appends a single RESTORED entry.
 */
package eps.focuspro.history.service;

import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;

import eps.focuspro.DropdownSet.DropdownSet;
import eps.focuspro.DropdownSet.Option;
import eps.focuspro.DropdownSet.Options.LozengeOption;
import eps.focuspro.history.historyObjects.OptionHistoryChange;
import eps.focuspro.history.historyObjects.SetHistory;

import jakarta.annotation.Nullable;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Generic over the option type so that text and lozenge sets share one diff; only the
 * changed-option check looks at LozengeOption fields.
 */
public class HistoryService<T extends Option> {
    private final SetHistoryUpdater<T> setHistoryUpdater;

    /**
     * Formats a month-first date with a 24-hour clock; each history entry is built with this
     * formatted string, not with a date object.
     */
    private final DateTimeFormatter DATE_PATTERN = DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm:ss");

    public HistoryService(SetHistoryUpdater<T> setHistoryUpdater) {
        this.setHistoryUpdater = setHistoryUpdater;
    }

    /**
     * A null oldDropdownSet counts as an empty option list, so every new option is recorded as
     * NEW. Returns the merged history when anything changed. When nothing changed, it returns a
     * fresh empty history if oldSetHistory was null, and null otherwise.
     */
    public SetHistory<T> createHistory(@Nullable SetHistory<T> oldSetHistory, DropdownSet<T> newDropdownSet, @Nullable DropdownSet<T> oldDropdownSet) {
        String setId = newDropdownSet.getId();
        // The time and user are read once, so every entry from this call carries the same
        // timestamp and user.
        String dateTime = LocalDateTime.now().format(DATE_PATTERN);
        String user = getUsername();
        List<T> oldOptionsList = new ArrayList<>();
        if (oldDropdownSet != null) {
            oldOptionsList = oldDropdownSet.getOptionsList();
        }
        List<T> newOptionsList = newDropdownSet.getOptionsList();

        // Example: old ids a and b with new ids 'b ' and c give added c and deleted a, while b is
        // checked for changes, because ids are trimmed before they are compared.
        List<T> addedOptions = detectNewOptions(oldOptionsList, newOptionsList);
        List<T> deletedOptions = detectDeletedOptions(oldOptionsList, newOptionsList);
        Map<T, T> changedOptions = detectChangedOptions(oldOptionsList, newOptionsList);


        // Entries are ordered added first, then deleted, then changed; order inside the changed
        // group comes from a map and is not fixed.
        List<OptionHistoryChange<T>> optionHistoryChanges = new ArrayList<>(getAddedOptionsHistoryChanges(addedOptions, dateTime, user));
        optionHistoryChanges.addAll(getDeletedOptionsHistoryChanges(deletedOptions, dateTime, user));
        optionHistoryChanges.addAll(getChangedOptionsHistoryChanges(changedOptions, dateTime, user));


        if (!optionHistoryChanges.isEmpty()) {
            return setHistoryUpdater.updateSetHistory(oldSetHistory, optionHistoryChanges, setId);
        } else {
            if (oldSetHistory == null) {
                return setHistoryUpdater.updateSetHistory(null, new ArrayList<>(), setId);
            }
        }
        return null;
    }

    /**
     * Reads the user that Confluence binds to the current request thread and records that user's
     * name.
     */
    private String getUsername() {
        ConfluenceUser confluenceUser = AuthenticatedUserThreadLocal.get();
        return confluenceUser.getName();
    }

    private List<T> detectNewOptions(List<T> oldOptionsList, List<T> newOptionsList) {
        List<String> listOfOldIds = getOptionIdsList(oldOptionsList);
        return getAllOptionsNotContainedInIdList(listOfOldIds, newOptionsList);
    }

    private List<T> detectDeletedOptions(List<T> oldOptionsList, List<T> newOptionsList) {
        List<String> listOfNewIds = getOptionIdsList(newOptionsList);
        return getAllOptionsNotContainedInIdList(listOfNewIds, oldOptionsList);
    }

    /**
     * Only old options whose id still exists in the new list are paired with their new
     * counterpart. A pair is kept when the name differs, and for lozenge options also when the
     * colour, subtle flag or text-colour flag differs.
     */
    private Map<T, T> detectChangedOptions(List<T> oldOptionsList, List<T> newOptionsList) {
        List<String> listOfNewIds = getOptionIdsList(newOptionsList);
        List<T> reducedOptionsList = getAllOptionsContainedInIdList(listOfNewIds, oldOptionsList);

        // Every key has a match in newOptionsList because of the filter above, so no value is
        // null. Collectors.toMap would throw NullPointerException on a null value and
        // IllegalStateException on two equal keys.
        Map<T, T> optionsMapping = mapOptionsTogetherWithId(reducedOptionsList, newOptionsList);

        return optionsMapping.entrySet().stream().filter(entry -> {
            if (entry.getKey() instanceof LozengeOption) {
                LozengeOption oldOption = (LozengeOption) entry.getKey();
                LozengeOption newOption = (LozengeOption) entry.getValue();
                // '!a == b' parses as '(!a) == b', which for booleans is true exactly when the two
                // flags differ.
                return !oldOption.getColor().equals(newOption.getColor()) || !entry.getKey().getName().equals(entry.getValue().getName()) || !oldOption.getSubtle() == (newOption.getSubtle()) || !oldOption.getTextColor() == (newOption.getTextColor());
            }
            return !entry.getKey().getName().equals(entry.getValue().getName());
        }).collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
    }

    private Map<T, T> mapOptionsTogetherWithId(List<T> reducedOptionsList, List<T> newOptionsList) {
        return reducedOptionsList.stream()
                .collect(Collectors.toMap(
                        oldOption -> oldOption,
                        oldOption -> getOptionWithId(oldOption.getId(), newOptionsList)));
    }

    /**
     * Returns the first option with this id, both trimmed, or null if there is none.
     */
    private T getOptionWithId(String id, List<T> optionsList) {
        return optionsList.stream().filter(newOption -> id.trim().equals(newOption.getId().trim())).findFirst().orElse(null);
    }

    /**
     * Ids are trimmed here and in both filters below, so ids that differ only by surrounding
     * whitespace count as the same option.
     */
    private List<String> getOptionIdsList(List<T> optionsList) {
        return optionsList.stream()
                .map(option -> option.getId().trim())
                .collect(Collectors.toList());
    }

    private List<T> getAllOptionsNotContainedInIdList(List<String> optionIdList, List<T> optionsList) {
        return optionsList.stream()
                .filter(option -> !optionIdList.contains(option.getId().trim()))
                .collect(Collectors.toList());
    }

    private List<T> getAllOptionsContainedInIdList(List<String> optionIdList, List<T> optionsList) {
        return optionsList.stream()
                .filter(option -> optionIdList.contains(option.getId().trim()))
                .collect(Collectors.toList());
    }

    /**
     * Added entries, like deleted ones below, store the same option as both old and new value,
     * since there is nothing to compare it with.
     */
    private List<OptionHistoryChange<T>> getAddedOptionsHistoryChanges(List<T> addedOptions, String dateTime, String user) {
        List<OptionHistoryChange<T>> optionHistoryChangeList = new ArrayList<>();
        for (T option : addedOptions) {
            optionHistoryChangeList.add(new OptionHistoryChange<T>(
                    option,
                    option,
                    dateTime,
                    user,
                    OptionHistoryChange.HistoryEvent.NEW));
        }
        return optionHistoryChangeList;
    }

    private List<OptionHistoryChange<T>> getDeletedOptionsHistoryChanges(List<T> deletedOptions, String dateTime, String user) {
        List<OptionHistoryChange<T>> optionHistoryChangeList = new ArrayList<>();
        for (T option : deletedOptions) {
            optionHistoryChangeList.add(new OptionHistoryChange<T>(
                    option,
                    option,
                    dateTime,
                    user,
                    OptionHistoryChange.HistoryEvent.DELETED));
        }
        return optionHistoryChangeList;
    }

    /**
     * Each entry gets the old option as its first argument and the new option as its second.
     */
    private List<OptionHistoryChange<T>> getChangedOptionsHistoryChanges(Map<T, T> changedOptionsMap, String dateTime, String user) {
        List<OptionHistoryChange<T>> optionHistoryChangeList = new ArrayList<>();
        changedOptionsMap.forEach((key, value) -> optionHistoryChangeList.add(
                new OptionHistoryChange<T>(
                        key,
                        value,
                        dateTime,
                        user,
                        OptionHistoryChange.HistoryEvent.CHANGED)));
        return optionHistoryChangeList;
    }


    /**
     * Adds one RESTORED entry for newOption, with newOption as both old and new value, at the end
     * of the existing list. The list is wrapped in a new SetHistory under the same set id, and no
     * diff is made. oldSetHistory must not be null.
     */
    public SetHistory<T> updateSetHistoryWithRestoredItem(SetHistory<T> oldSetHistory, T newOption) {
        String dateTime = LocalDateTime.now().format(DATE_PATTERN);
        String user = getUsername();

        List<OptionHistoryChange<T>> historyList = oldSetHistory.getHistoryList();
        // No copy is made here, so whether oldSetHistory's own list grows depends on what
        // getHistoryList returns.
        historyList.add(new OptionHistoryChange<T>(newOption, newOption, dateTime, user, OptionHistoryChange.HistoryEvent.RESTORED));

        return new SetHistory<T>(oldSetHistory.getSetId(), historyList);
    }
}
