/*
 * Maps text sets both ways between TextSetEntity rows and DropdownSet<TextOption>. Reading copies
 * the set id, the name and each option's id and name in array order. Writing creates one
 * TextOptionEntity per option through ActiveObjects and links it to the given set row. Saving the
 * created rows is left to the caller.
 */
package eps.focuspro.edm.persistence;

import com.atlassian.activeobjects.external.ActiveObjects;

import eps.focuspro.DropdownSet.DropdownSet;
import eps.focuspro.DropdownSet.Options.TextOption;
import eps.focuspro.edm.persistence.entities.TextOptionEntity;
import eps.focuspro.edm.persistence.entities.TextSetEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class TextEntityConverter {
    /**
     * A null entity gives null, so a missing row reads as a missing set.
     */
    public DropdownSet<TextOption> convertFromEntity(TextSetEntity entity) {
        if (entity == null) {
            return null;
        }
        return createDropdownSet(entity);
    }

    /**
     * Rows come from ao.create and are linked to textSetEntity, but their fields are not saved
     * here, so the caller must save each one. An empty list gives an empty array.
     */
    public TextOptionEntity[] convertToEntity(List<TextOption> optionList, TextSetEntity textSetEntity, ActiveObjects ao) {
        return optionList.stream().map(o -> setUpOptionEntity(o, textSetEntity, ao)).toArray(TextOptionEntity[]::new);
    }

    private DropdownSet<TextOption> createDropdownSet(TextSetEntity entity) {
        return new DropdownSet<>(entity.getSetId(), entity.getSetName(), convertFromEntity(entity.getOptionsArray()));
    }

    /**
     * A null options array becomes an empty mutable list, so the built DropdownSet always receives
     * a list.
     */
    private ArrayList<TextOption> convertFromEntity(TextOptionEntity[] entityArray) {
        if (entityArray == null) {
            return new ArrayList<>();
        }
        return Arrays.stream(entityArray).map(entity -> new TextOption(entity.getOptionId(), entity.getOptionName())).collect(Collectors.toCollection(ArrayList::new));
    }

    private TextOptionEntity setUpOptionEntity(TextOption option, TextSetEntity textSetEntity, ActiveObjects ao) {
        TextOptionEntity textOptionEntity = ao.create(TextOptionEntity.class);
        textOptionEntity.setOptionId(option.getId());
        textOptionEntity.setOptionName(option.getName());
        textOptionEntity.setTextSetEntity(textSetEntity);
        return textOptionEntity;
    }
}
