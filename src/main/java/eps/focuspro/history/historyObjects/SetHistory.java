package eps.focuspro.history.historyObjects;

import eps.focuspro.DropdownSet.Option;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Holds the history of changes made to the options of a set.
 *
 * @param <T> a type that extends Option that represents any kind of list of options
 */
public class SetHistory<T extends Option> {
    private String setId;
    private List<OptionHistoryChange<T>> historyList;

    /**
     * Private no-argument constructor for deserialization.
     */
    private SetHistory() {
    }

    /**
     * This constructor creates a new SetHistory object.
     *
     * @param setId       The ID of the set that is being tracked.
     * @param historyList The list of history changes made to the set.
     */
    public SetHistory(String setId, List<OptionHistoryChange<T>> historyList) {
        // Stores the given list reference; later changes to that list show up in this history.
        this.setId = setId;
        this.historyList = historyList;
    }

    /**
     * This method simply returns the set ID that the current set history object is tracking
     *
     * @return the ID of the set
     */
    public String getSetId() {
        return setId;
    }

    /**
     * This method returns the list of OptionHistoryChange Objects.
     * @return the list of Option History Changes that is being stored, or an empty list if none is set
     */
    public List<OptionHistoryChange<T>> getHistoryList() {
        // When no list is stored, a fresh empty list is returned on each call, so anything added
        // to it is lost. Use setHistoryList to store entries.
        return Objects.requireNonNullElseGet(historyList, ArrayList::new);
    }

    /**
     * This method sets the historyList from a list of OptionHistoryChanges.
     *
     * @param historyList A list of OptionHistoryChanges
     */
    public void setHistoryList(final List<OptionHistoryChange<T>> historyList) {
        this.historyList = historyList;
    }

    /**
     * This method allows the Id of the current set to be changed.
     *
     * @param setId Updates the set id;
     */
    public void setSetId(String setId) {
        this.setId = setId;
    }

    @Override
    public int hashCode() {
        // Uses the raw field, so a null list and an empty list give different hashes. This matches
        // equals but differs from what getHistoryList returns.
        return new HashCodeBuilder(17, 31)
                .append(this.setId)
                .append(this.historyList)
                .toHashCode();

    }

    @Override
    public boolean equals(Object obj) {
        // Only setId and the raw list are compared; the type parameter is not checked. A null list
        // is not equal to an empty one.
        if (obj instanceof SetHistory) {
            final SetHistory<?> other = (SetHistory<?>) obj;
            if (this == obj) {
                return true;
            }
            return new EqualsBuilder()
                    .append(this.setId, other.setId)
                    .append(this.historyList, other.historyList)
                    .isEquals();
        }
        return false;
    }
}
