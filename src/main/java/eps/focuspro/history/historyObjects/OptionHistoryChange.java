package eps.focuspro.history.historyObjects;

import eps.focuspro.DropdownSet.Option;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Data object that holds a single change to an option. It holds the
 * name of the user that made the change in addition to the state of
 * the option both before and after the change.
 *
 * @param <T> the type of option that was changed
 */
public class OptionHistoryChange<T extends Option> {
    private T oldOption;
    private T newOption;
    private String dateTime;
    private String userName;
    private HistoryEvent event;

    /**
     * Private no-argument constructor for deserialization.
     */
    private OptionHistoryChange() {

    }

    /**
     * This constructor creates a new OptionHistoryChange object to store
     * a single change.
     *
     * @param oldOption state of the option before the saved change
     * @param newOption state of the option after the saved change
     * @param dateTime  when the change was made
     * @param userName  The user that made the change
     * @param event     The method of action that caused the change
     */
    public OptionHistoryChange(
            final T oldOption,
            final T newOption,
            final String dateTime,
            final String userName,
            final HistoryEvent event
    ) {
        this.oldOption = oldOption;
        this.newOption = newOption;
        this.dateTime = dateTime;
        this.userName = userName;
        this.event = event;
    }

    public T getOldOption() {
        return oldOption;
    }

    public T getNewOption() {
        return newOption;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getUserName() {
        return userName;
    }

    public HistoryEvent getEvent() {
        return event;
    }

    /**
     * dateTime is left out of both hashCode and equals. Changes that differ only in time therefore
     * count as equal, which keeps the two methods consistent.
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 31)
                .append(this.oldOption)
                .append(this.newOption)
                .append(this.userName)
                .append(this.event)
                .toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // A null argument fails instanceof and returns false. The type parameter is erased, so
        // changes over different option types are compared by field values only.
        if (obj instanceof OptionHistoryChange<?>){
            final OptionHistoryChange<?> other = (OptionHistoryChange<?>) obj;
            if (obj == this) {
                return true;
            }
            return new EqualsBuilder()
                    .append(this.oldOption, other.oldOption)
                    .append(this.newOption, other.newOption)
                    .append(this.userName, other.userName)
                    .append(this.event, other.event)
                    .isEquals();
        }
        return false;
    }

    /**
     * The kind of action recorded for a change. Restoring an option is tracked separately from a
     * normal edit.
     */
    public enum HistoryEvent {
        NEW,
        CHANGED,
        DELETED,
        RESTORED
    }
}
