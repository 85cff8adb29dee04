/*
 * Reads lozenge and text dropdown set entities through ActiveObjects, running each query inside a
 * TransactionTemplate callback. ao.find loads every row of the entity type, and the space filter
 * is then applied in memory. The name methods return the distinct set names of a space. The
 * by-name methods return every set in that space carrying one name, converted to DropdownSet by
 * the injected converters. DuplicationFinder calls them in that order: names first, then the sets
 * for each name.
 */
package eps.focuspro.fix;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.sal.api.transaction.TransactionTemplate;

import eps.focuspro.DropdownSet.DropdownSet;
import eps.focuspro.DropdownSet.Options.LozengeOption;
import eps.focuspro.DropdownSet.Options.TextOption;
import eps.focuspro.edm.persistence.LozengeEntityConverter;
import eps.focuspro.edm.persistence.TextEntityConverter;
import eps.focuspro.edm.persistence.entities.LozengeSetEntity;
import eps.focuspro.edm.persistence.entities.TextSetEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class DuplicatedSetAccessor {

    /**
     * Only ao is null-checked at construction; a null converter or template fails only when first
     * used.
     */
    private final ActiveObjects ao;
    private final LozengeEntityConverter lozengeEntityConverter;
    private final TextEntityConverter textEntityConverter;
    private final TransactionTemplate transactionTemplate;

    public DuplicatedSetAccessor(ActiveObjects ao, LozengeEntityConverter lozengeEntityConverter, TextEntityConverter textEntityConverter, TransactionTemplate transactionTemplate) {
        this.ao = Objects.requireNonNull(ao);
        this.lozengeEntityConverter = lozengeEntityConverter;
        this.textEntityConverter = textEntityConverter;
        this.transactionTemplate = transactionTemplate;
    }

    public Set<String> getAllLozengeSetNames(String spaceKey) {

        return transactionTemplate.execute(() -> {
            // A HashSet collapses repeated names, so two sets both named "Status" yield one entry;
            // the by-name lookups later return both sets for that single name.
            Set<String> setNames = new HashSet<>();
            for (LozengeSetEntity lozengeSetEntity : ao.find(LozengeSetEntity.class)) {
                // equals is called on the spaceKey argument, so a null spaceKey throws
                // NullPointerException, while an entity whose own space key is null simply does
                // not match.
                if (spaceKey.equals(lozengeSetEntity.getSpaceKey())) {
                    String setName = lozengeSetEntity.getSetName();
                    setNames.add(setName);
                }
            }
            return setNames;
        });
    }

    public Set<String> getAllTextSetNames(String spaceKey) {

        return transactionTemplate.execute(() -> {
            Set<String> setNames = new HashSet<>();
            for (TextSetEntity textSetEntity : ao.find(TextSetEntity.class)) {
                if (spaceKey.equals(textSetEntity.getSpaceKey())) {
                    String setName = textSetEntity.getSetName();
                    setNames.add(setName);
                }
            }
            return setNames;
        });
    }

    public List<DropdownSet<LozengeOption>> getLozengeSetsByName(String name, String spaceKey) {
        return transactionTemplate.execute(() -> {
            // The result is empty when nothing matches and follows the order ao.find returns.
            List<DropdownSet<LozengeOption>> sets = new ArrayList<>();
            for (LozengeSetEntity lozengeSetEntity : ao.find(LozengeSetEntity.class)) {
                // The set name is checked first and is the receiver of equals, so an entity with a
                // null set name throws even when it belongs to another space.
                if (lozengeSetEntity.getSetName().equals(name) && spaceKey.equals(lozengeSetEntity.getSpaceKey()))
                    sets.add(lozengeEntityConverter.convertFromEntity(lozengeSetEntity));

            }
            return sets;
        });
    }

    public List<DropdownSet<TextOption>> getTextSetsByName(String name, String spaceKey) {
        return transactionTemplate.execute(() -> {
            List<DropdownSet<TextOption>> sets = new ArrayList<>();
            // Mirrors the lozenge lookup, with the same null behaviour for set names and the space
            // key.
            for (TextSetEntity textSetEntity : ao.find(TextSetEntity.class)) {
                if (textSetEntity.getSetName().equals(name) && spaceKey.equals(textSetEntity.getSpaceKey()))
                    sets.add(textEntityConverter.convertFromEntity(textSetEntity));

            }
            return sets;
        });
    }

}
