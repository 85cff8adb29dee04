/*
 * Maps a text set's history between SetHistory objects and SetHistoryEntity rows, the same row
 * type lozenge history uses. Text options carry only an id and a name. Writing therefore fills the
 * color, subtle and text-color columns with empty or false values, and reading ignores them.
 */
package eps.focuspro.edm.persistence;

import com.atlassian.activeobjects.external.ActiveObjects;

import eps.focuspro.DropdownSet.Options.TextOption;
import eps.focuspro.edm.persistence.entities.SetHistoryEntity;
import eps.focuspro.history.historyObjects.OptionHistoryChange;
import eps.focuspro.history.historyObjects.SetHistory;

import java.util.List;
import java.util.stream.Collectors;

public class HistoryTextEntityConverter {

    public SetHistory<TextOption> convertFromEntity(List<SetHistoryEntity> setHistoryEntityList, String setId) {

        return new SetHistory<>(setId, convertOptionHistoryChanges(setHistoryEntityList));
    }

    /**
     * Both options of every change are read without a null check. An empty history writes nothing.
     */
    public void convertToEntity(SetHistory<TextOption> setHistory, ActiveObjects ao) {

        for(OptionHistoryChange<TextOption> change : setHistory.getHistoryList()) {

            TextOption oldOption = change.getOldOption();
            TextOption newOption = change.getNewOption();

            final SetHistoryEntity entity = ao.create(SetHistoryEntity.class);
            entity.setSetId(setHistory.getSetId());
            // The new option's id is not stored, so when read back both old and new option get the
            // old option's id.
            entity.setOptionId(oldOption.getId());
            entity.setOldOptionName(oldOption.getName());
            // Fixed filler for the lozenge-only columns, which the shared row type still has.
            entity.setOldColor("");
            entity.setOldSubtle(false);
            entity.setOldTextColor(false);

            entity.setNewOptionName(newOption.getName());
            entity.setNewColor("");
            entity.setNewSubtle(false);
            entity.setNewTextColor(false);

            entity.setDateTime(change.getDateTime());
            entity.setUsername(change.getUserName());
            entity.setHistoryEvent(change.getEvent());

            entity.save();
        }
    }

    /**
     * One change per row, in the order given, with date, user and event copied from the row.
     */
    private List<OptionHistoryChange<TextOption>> convertOptionHistoryChanges(List<SetHistoryEntity> setHistoryEntities) {

        return setHistoryEntities.stream()
                .map(entity -> new OptionHistoryChange<>(getOldOption(entity),
                        getNewOption(entity),
                        entity.getDateTime(),
                        entity.getUsername(),
                        entity.getHistoryEvent()))
                .collect(Collectors.toList());
    }

    private TextOption getOldOption(SetHistoryEntity entity) {

        return new TextOption(entity.getOptionId(),
                entity.getOldOptionName());
    }

    private TextOption getNewOption(SetHistoryEntity entity) {

        return new TextOption(entity.getOptionId(),
                entity.getNewOptionName());
    }
}
