/*
 * Active Objects entity recording one change to an option in a set. The set and option ids
 * identify the affected option, and paired old and new name, colour and two style flags capture
 * its state before and after. Time, user and event type describe the change itself. Rows are not
 * linked by foreign key to any set entity; they are matched only through the string ids.
 */
package eps.focuspro.edm.persistence.entities;

import eps.focuspro.history.historyObjects.OptionHistoryChange;

import net.java.ao.Entity;
import net.java.ao.Preload;
import net.java.ao.schema.Table;

@Preload
@Table("HistoryChange")
public interface SetHistoryEntity extends Entity {
    //key identifying an entity
    String getSetId();
    void setSetId(String setId);

    String getOptionId();
    void setOptionId(String optionId);

    //old status parameters
    String getOldOptionName();
    void setOldOptionName(String optionName);

    String getOldColor();
    void setOldColor(String optionColor);

    boolean getOldSubtle();
    boolean getOldTextColor();
    void setOldSubtle(boolean isSubtle);
    void setOldTextColor(boolean isTextWhite);

    //new status parameters
    String getNewOptionName(); //optionName
    void setNewOptionName(String optionName);

    String getNewColor(); //optionColor
    void setNewColor(String optionColor);

    boolean getNewSubtle(); //isSubtle
    boolean getNewTextColor();
    void setNewSubtle(boolean isSubtle);
    void setNewTextColor(boolean isTextWhite);

    //additional parameters for information purpose
    String getDateTime();
    void setDateTime(String dateTime);

    String getUsername();
    void setUsername(String username);

    /**
     * Typed with the HistoryEvent enum, so only that enum's constants can be stored.
     */
    OptionHistoryChange.HistoryEvent getHistoryEvent();
    void setHistoryEvent(OptionHistoryChange.HistoryEvent event);

}
