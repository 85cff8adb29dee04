/*
 * Maps a lozenge set's history between SetHistory objects and SetHistoryEntity rows stored through
 * ActiveObjects. Writing creates and saves one row per change, holding the old and new option's
 * name, color, subtle and text-color values side by side. Reading turns each row back into a
 * change, keeping the list order.
 */
package eps.focuspro.edm.persistence;

import com.atlassian.activeobjects.external.ActiveObjects;

import eps.focuspro.DropdownSet.Options.LozengeOption;
import eps.focuspro.edm.persistence.entities.SetHistoryEntity;
import eps.focuspro.history.historyObjects.OptionHistoryChange;
import eps.focuspro.history.historyObjects.SetHistory;

import java.util.List;
import java.util.stream.Collectors;

public class HistoryLozengeEntityConverter {

    public SetHistory<LozengeOption> convertFromEntity(List<SetHistoryEntity> setHistoryEntityList,
                                                       String setId) {

        return new SetHistory<>(setId, convertOptionHistoryChanges(setHistoryEntityList));
    }

    /**
     * Every change needs both an old and a new option, since both are read without a null check.
     * An empty history writes no rows.
     */
    public void convertToEntity(SetHistory<LozengeOption> setHistory, ActiveObjects ao) {

        for(OptionHistoryChange<LozengeOption> change : setHistory.getHistoryList()) {

            LozengeOption oldOption = change.getOldOption();
            LozengeOption newOption = change.getNewOption();

            final SetHistoryEntity entity = ao.create(SetHistoryEntity.class);
            entity.setSetId(setHistory.getSetId());
            // Only the old option's id is stored. On reading, both options therefore get this id,
            // whatever id the new option had.
            entity.setOptionId(oldOption.getId());
            entity.setOldOptionName(oldOption.getName());
            entity.setOldColor(oldOption.getColor());
            entity.setOldSubtle(oldOption.getSubtle());
            entity.setOldTextColor(oldOption.getTextColor());

            entity.setNewOptionName(newOption.getName());
            entity.setNewColor(newOption.getColor());
            entity.setNewSubtle(newOption.getSubtle());
            entity.setNewTextColor(newOption.getTextColor());

            entity.setDateTime(change.getDateTime());
            entity.setUsername(change.getUserName());
            entity.setHistoryEvent(change.getEvent());

            // Each row is saved as soon as it is filled, one save per change.
            entity.save();
        }
    }

    /**
     * Keeps the order of the given rows. For example, two rows give a list of two changes in the
     * same order, each carrying its row's date, user and event.
     */
    private List<OptionHistoryChange<LozengeOption>> convertOptionHistoryChanges(List<SetHistoryEntity> setHistoryEntityList) {

        return setHistoryEntityList.stream()
                .map(entity -> new OptionHistoryChange<>(getOldOption(entity),
                        getNewOption(entity),
                        entity.getDateTime(),
                        entity.getUsername(),
                        entity.getHistoryEvent()))
                .collect(Collectors.toList());
    }

    private LozengeOption getOldOption(SetHistoryEntity entity) {

        return new LozengeOption(entity.getOptionId(),
                entity.getOldOptionName(),
                entity.getOldColor(),
                entity.getOldSubtle(),
                entity.getOldTextColor());
    }

    private LozengeOption getNewOption(SetHistoryEntity entity) {

        return new LozengeOption(entity.getOptionId(),
                entity.getNewOptionName(),
                entity.getNewColor(),
                entity.getNewSubtle(),
                entity.getNewTextColor());
    }


}
