/*
 * Converts lozenge sets between the DropdownSet model and their ActiveObjects entities. Reading
 * builds a DropdownSet from the set entity's id, name and option array. Writing creates one
 * LozengeOptionEntity per option, links it to the given set entity and returns them as an array.
 */
package eps.focuspro.edm.persistence;

import com.atlassian.activeobjects.external.ActiveObjects;

import eps.focuspro.DropdownSet.DropdownSet;
import eps.focuspro.DropdownSet.Options.LozengeOption;
import eps.focuspro.edm.persistence.entities.LozengeOptionEntity;
import eps.focuspro.edm.persistence.entities.LozengeSetEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class LozengeEntityConverter {

    public DropdownSet<LozengeOption> convertFromEntity(LozengeSetEntity entity) {

        // A null entity maps to null rather than to an empty set, so callers must check the
        // result.
        if (entity == null) {
            return null;
        }
        return createDropdownSet(entity);
    }

    public LozengeOptionEntity[] convertToEntity(List<LozengeOption> optionList,
                                                 LozengeSetEntity lozengeSetEntity,
                                                 ActiveObjects ao) {

        // Keeps the option order: the i-th option becomes the i-th entity. An empty list gives an
        // empty array.
        return optionList
                .stream()
                .map(option -> setUpOptionEntityFrom(option, lozengeSetEntity, ao))
                .toArray(LozengeOptionEntity[]::new);
    }

    private DropdownSet<LozengeOption> createDropdownSet(LozengeSetEntity entity) {

        return new DropdownSet<>(entity.getSetId(), entity.getSetName(), convertFromEntity(entity.getOptionsArray()));
    }

    /**
     * Overload of convertFromEntity for the option array, chosen by the parameter type.
     */
    private ArrayList<LozengeOption> convertFromEntity(LozengeOptionEntity[] optionEntities) {

        // A set with no option array reads as an empty list.
        if (optionEntities == null) {
            return new ArrayList<>();
        }

        return Arrays.stream(optionEntities)
                .map(entity -> new LozengeOption(entity.getOptionId(),
                        entity.getOptionName(),
                        entity.getColor(),
                        entity.getSubtle(),
                        entity.getTextColor()))
                .collect(Collectors.toCollection(ArrayList::new));
    }

    private LozengeOptionEntity setUpOptionEntityFrom(LozengeOption option,
                                                      LozengeSetEntity lozengeSetEntity,
                                                      ActiveObjects ao) {

        LozengeOptionEntity lozengeOptionEntity = ao.create(LozengeOptionEntity.class);
        lozengeOptionEntity.setOptionId(option.getId());
        lozengeOptionEntity.setOptionName(option.getName());
        lozengeOptionEntity.setColor(option.getColor());
        lozengeOptionEntity.setSubtle(option.getSubtle());
        lozengeOptionEntity.setTextColor(option.getTextColor());
        // This links the option to its set. Nothing here calls save on the new entity.
        lozengeOptionEntity.setLozengeSetEntity(lozengeSetEntity);
        return lozengeOptionEntity;
    }
}
