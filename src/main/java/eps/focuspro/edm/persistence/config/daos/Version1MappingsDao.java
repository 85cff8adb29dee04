/*
 * Stores and reads translations from old set names to new set ids, and from old option names to
 * new option ids, as SetIdMapping and OptionIdMapping rows. The reads load every row and filter in
 * memory, skip entries whose name or id is blank, and let a later row with the same old name
 * overwrite an earlier one in the result. No transaction is opened here, so callers that need
 * atomic writes must supply one.
 */
package eps.focuspro.edm.persistence.config.daos;

import com.atlassian.activeobjects.external.ActiveObjects;

import eps.focuspro.edm.persistence.entities.OptionIdMapping;
import eps.focuspro.edm.persistence.entities.SetIdMapping;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiFunction;

import org.apache.commons.lang3.StringUtils;

/**
 * Lookups from old names to the new set and option ids, and the writes that store them.
 */
public class Version1MappingsDao {
    
    private final ActiveObjects ao;

    public Version1MappingsDao(ActiveObjects ao) {
        this.ao = Objects.requireNonNull(ao);
    }

    public Map<String, String> getGlobalSetMapping() {
        // globalSetFilter ignores its key argument, so the "" passed here only satisfies the
        // shared signature.
        return getSetsForCondition(this::globalSetFilter, "");
    }

    public Map<String, String> getSpaceSetMapping(String spaceKey) {
        return getSetsForCondition(this::spaceSetFilter, spaceKey);
    }

    /**
     * Wraps the single set's option map under its set id, the same shape that saveOptionIdMappings
     * accepts.
     */
    public Map<String, Map<String, String>> getOptionMapping(String setId) {
        Map<String, String> optionMap = getOptionsForSet(setId);
        Map<String, Map<String, String>> map = new HashMap<>();
        map.put(setId, optionMap);
        return map;
    }

    /**
     * Stores one SetIdMapping row for each old name, with its new set id, under the given space key
     * ("" for global sets).
     */
    public void saveSetIdMappings(Map<String, String> setMapping, String spaceKey) {
        for (Map.Entry<String, String> entry : setMapping.entrySet()) {
            // No existing row is checked, so saving the same mapping twice adds duplicate rows;
            // reads then keep only one value per old name.
            SetIdMapping setIdMapping = ao.create(SetIdMapping.class);
            setIdMapping.setSpaceKey(spaceKey);
            setIdMapping.setOldName(entry.getKey());
            setIdMapping.setSetId(entry.getValue());
            setIdMapping.save();
        }
    }

    /**
     * Stores one OptionIdMapping row for each old option name, keyed by the new set id.
     */
    public void saveOptionIdMappings(Map<String, Map<String, String>> optionsMapping) {
        for (Map.Entry<String, Map<String, String>> setEntry : optionsMapping.entrySet()) {
            for (Map.Entry<String, String> optionEntry : setEntry.getValue().entrySet()) {
                OptionIdMapping optionIdMapping = ao.create(OptionIdMapping.class);
                optionIdMapping.setSetId(setEntry.getKey());
                optionIdMapping.setOldOptionName(optionEntry.getKey());
                optionIdMapping.setNewOptionId(optionEntry.getValue());
                optionIdMapping.save();
            }
        }
    }

    private Map<String, String> getSetsForCondition(BiFunction<SetIdMapping, String, Boolean> filter, String spaceKey) {
        Map<String, String> map = new HashMap<>();
        // Loads every SetIdMapping row and filters in memory instead of querying by space key.
        for (SetIdMapping setIdMapping : ao.find(SetIdMapping.class)) {
            if(filter.apply(setIdMapping, spaceKey)) {
                String oldName = setIdMapping.getOldName();
                String setId = setIdMapping.getSetId();
                if(StringUtils.isNotBlank(oldName) && StringUtils.isNotBlank(setId)) {
                    // If several rows share an old name, the one read last wins, because put
                    // overwrites.
                    map.put(oldName, setId);
                }
            }
        }
        return map;
    }

    private Map<String, String> getOptionsForSet(String setId) {
        Map<String, String> map = new HashMap<>();
        ao.stream(OptionIdMapping.class, mapping -> {
            // setId must be non-null; a null set id throws here on the first streamed row.
            if (setId.equals(mapping.getSetId())) {
                String oldName = mapping.getOldOptionName();
                String optionId = mapping.getNewOptionId();
                if(StringUtils.isNotBlank(oldName) && StringUtils.isNotBlank(optionId)) {
                    map.put(oldName, optionId);
                }
            }
        });
        return map;
    }

    private boolean globalSetFilter(SetIdMapping setIdMapping, String spaceKey) {
        String spaceKeyInMapping = setIdMapping.getSpaceKey();
        // Treats a null key and "" alike as global.
        return spaceKeyInMapping == null || spaceKeyInMapping.isEmpty();
    }

    private boolean spaceSetFilter(SetIdMapping setIdMapping, String spaceKey) {
        // A null spaceKey throws here, and mappings stored with a null key never match a space.
        return spaceKey.equals(setIdMapping.getSpaceKey());
    }
}
