/*
 * Persists EDM configuration as EdmConfig rows through ActiveObjects. There is one global row,
 * whose space key is null or "", and one row per space key, and each row owns CssClass and
 * PermittedGroup child rows. Every public method runs inside transactionTemplate and resolves its
 * row through getEdmConfig. That method deletes surplus rows for the key and creates one when none
 * exists, so even reads can write. Creating the global row also seeds default status and text
 * dropdown sets through SetUpdater. Saves diff the stored child values against the new lists
 * instead of replacing them.
 */
package eps.focuspro.edm.persistence.config.daos;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.sal.api.transaction.TransactionTemplate;

import eps.focuspro.DropdownSet.Options.LozengeOption;
import eps.focuspro.DropdownSet.Options.TextOption;
import eps.focuspro.edm.persistence.config.EdmGlobalSettings;
import eps.focuspro.edm.persistence.config.EdmSpaceSettings;
import eps.focuspro.edm.persistence.entities.CssClass;
import eps.focuspro.edm.persistence.entities.EdmConfig;
import eps.focuspro.edm.persistence.entities.PermittedGroup;
import eps.focuspro.edm.persistence.update.SetUpdater;
import eps.focuspro.rest.dtos.DropdownSetComplete;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import net.java.ao.Entity;
import net.java.ao.Query;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EdmConfigDao {

    private final ActiveObjects ao;
    private static final Logger log = LoggerFactory.getLogger(EdmConfigDao.class);
    private final TransactionTemplate transactionTemplate;
    private final SetUpdater setUpdater;

    public EdmConfigDao(ActiveObjects ao, TransactionTemplate transactionTemplate, SetUpdater setUpdater) {
        // Only ao is null-checked; a missing transactionTemplate or setUpdater shows up on first
        // use.
        this.ao = Objects.requireNonNull(ao);
        this.transactionTemplate = transactionTemplate;
        this.setUpdater = setUpdater;
    }

    public EdmGlobalSettings getGlobalSettings() {
        return transactionTemplate.execute(() -> {
            // A null key selects the global row.
            EdmConfig edmConfig = getEdmConfig(null);
            return mapGlobalSettings(edmConfig);
        });
    }

    public EdmSpaceSettings getSpaceSettings(String spaceKey) {
        return transactionTemplate.execute(() -> {
            EdmConfig edmConfig = getEdmConfig(spaceKey);
            return mapSpaceSettings(edmConfig);
        });
    }

    public void saveGlobalSettings(EdmGlobalSettings edmGlobalSettings) {
        transactionTemplate.execute(() -> {
            EdmConfig edmConfig = getEdmConfig(null);
            saveGlobalConfigInternal(edmConfig, edmGlobalSettings);
            // execute needs a callback result, so the save returns null.
            return null;
        });
    }

    public void saveSpaceSettings(EdmSpaceSettings edmSpaceSettings) {
        transactionTemplate.execute(() -> {
            EdmConfig edmConfig = getEdmConfig(edmSpaceSettings.getSpaceKey());
            saveSpaceConfigInternal(edmConfig, edmSpaceSettings);
            return null;
        });
    }

    /**
     * Returns the first matching row and deletes all others for the key together with their
     * children. For example, three rows for space "ABC" leave only the row at index 0. With no
     * match, it creates and persists a fresh row.
     */
    private EdmConfig getEdmConfig(String spaceKey) {
        EdmConfig[] edmConfigs = getConfigs(spaceKey);
        // The array still holds the deleted entities, but only index 0 is read afterwards.
        removeDuplicatedConfigEntries(edmConfigs, spaceKey);
        if(edmConfigs.length == 0) {
            if(spaceKey == null) {
                return recoverGlobalSettings();
            }
            return recoverSpaceSettings(spaceKey);
        }
        // Which row wins depends on the order the query returns, since no ordering is requested.
        return edmConfigs[0];
    }

    private EdmConfig[] getConfigs(String spaceKey) {
        if(spaceKey == null) {
            // Accepts both null and "", because saveGlobalConfigInternal stores "". A space key of
            // "" passed to the other branch would also match the global row.
            return ao.find(EdmConfig.class, Query.select().where("SPACE_KEY IS NULL or SPACE_KEY = ?", ""));
        }
        return ao.find(EdmConfig.class, Query.select().where("SPACE_KEY = ?", spaceKey));
    }

    /**
     * Creates a global config with initial settings and the default dropdown sets
     *
     * @return the persisted config
     */
    private EdmConfig recoverGlobalSettings() {
        // Initial global state: notifications suppressed, both permission flags off, no default
        // classes, and empty lists.
        EdmGlobalSettings globalSettings = new EdmGlobalSettings("", "", "", true, false, false, Collections.emptyList(), Collections.emptyList());
        // Create Sets and options for default options dropdown set
        getDefaultLozengeSets().forEach(set -> {
            setUpdater.createStatusSet(set.name, set.id, set.spaceKey, Arrays.stream(set.optionsList).toList());
        });
        getDefaultTextSets().forEach(set -> {
            setUpdater.createTextSet(set.name, set.id, set.spaceKey, Arrays.stream(set.optionsList).toList());
        });
        // The empty lists mean no child rows are created; only the scalar columns are written.
        return saveGlobalConfigInternal(ao.create(EdmConfig.class), globalSettings);
    }

    private List<DropdownSetComplete<TextOption>> getDefaultTextSets() {
        return List.of(
                createTextSet("Months", List.of("January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December")),
                createTextSet("Contacts", List.of("CEO (Chief Executive Officer)", "CFO (Chief Financial Officer)", "CMO (Chief Marketing Officer)", "COO (Chief Operation Officer)", "CTO (Chief Technical Officer)", "Part-Time-Employee", "Full-Time-Employee", "Trainee")),
                createTextSet("File extensions", List.of(".doc", ".pdf", ".txt", ".jpg", ".gif", ".mp3", ".html", ".exe")),
                createTextSet("Weekdays", List.of("Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"))
        );
    }

    private DropdownSetComplete<TextOption> createTextSet(String name, List<String> values) {
        // Each option gets a random UUID as its id, and the labels keep the list order given
        // below.
        TextOption[] options = values.stream().map(label -> new TextOption(UUID.randomUUID().toString(), label)).toArray(TextOption[]::new);
        return new DropdownSetComplete<>(UUID.randomUUID().toString(), name, "", options);
    }

    private List<DropdownSetComplete<LozengeOption>> getDefaultLozengeSets() {
        return List.of(
                createLozengeSet("Traffic light", Map.of("Stop", "#E01B24", "Go if possible", "#F6D32D", "Go!", "#33D17A")),
                createLozengeSet("Default", Map.of("SUCCESS", "#33D17A", "COMPLETE", "#3584E4", "CURRENT", "#F6D32D", "ERROR", "#E01B24", "MOVED", "#986A44", "GENERIC", "#C0BFBC")),
                createLozengeSet("Email Status", Map.of("Waiting for E-Mail", "#33D17A", "Reply to E-Mail", "#3584E4", "E-Mail sent", "#F6D32D", "Created draft E-Mail", "#E01B24", "E-Mail deleted", "#986A44", "Junk E-Mail", "#C0BFBC")),
                createLozengeSet("Ticket Status", Map.of("Waiting for Customer", "#33D17A", "In progress", "#3584E4", "Investigating", "#F6D32D", "Escalated", "#E01B24", "Canceled", "#986A44", "Resolved", "#C0BFBC")),
                createLozengeSet("Active Sprint Status", Map.of("Ready", "#33D17A", "Postponed", "#3584E4", "In progress", "#F6D32D", "Review", "#E01B24", "Done", "#986A44"))
        );
    }

    private DropdownSetComplete<LozengeOption> createLozengeSet(String name, Map<String, String> colorMap) {
        return new DropdownSetComplete<>(UUID.randomUUID().toString(), name, "", generateSetOptions(colorMap));
    }

    private LozengeOption[] generateSetOptions(Map<String, String> options) {
        // Each map entry becomes one option, with the entry key as its label and the value as its
        // colour; both boolean flags start as false.
        return options.entrySet().stream().map(entry -> new LozengeOption(UUID.randomUUID().toString(), entry.getKey(), entry.getValue(), false, false)).toArray(LozengeOption[]::new);
    }

    /**
     * With empty lists, saving only writes the space key onto the new row.
     */
    private EdmConfig recoverSpaceSettings(String spaceKey) {
        EdmSpaceSettings spaceSettings = new EdmSpaceSettings(spaceKey, Collections.emptyList(), Collections.emptyList());
        return saveSpaceConfigInternal(ao.create(EdmConfig.class), spaceSettings);
    }

    private void removeDuplicatedConfigEntries(EdmConfig[] edmConfigs, String spaceKey) {
        // The loop starts at 1 so the row that getEdmConfig returns survives.
        if (edmConfigs.length > 1) {
            log.warn("Duplicated config found for space: '{}' (null = global) -> deleting duplicated entries", spaceKey);
            for (int i = 1; i < edmConfigs.length; i++) {
                deleteEdmConfig(edmConfigs[i]);
            }
        }
    }

    private EdmGlobalSettings mapGlobalSettings(EdmConfig edmConfig) {
        return new EdmGlobalSettings(
                edmConfig.getDefaultEditModeCssClass(),
                edmConfig.getDefNonPredefCssClass(),
                edmConfig.getDefaultPredefinedCssClass(),
                edmConfig.getIsSuppressNotifications(),
                edmConfig.getAllowAnon(),
                edmConfig.getAllowWithoutEditPermission(),
                sanitizedList(edmConfig.getCssClassArray(), CssClass::getCssClassValue),
                sanitizedList(edmConfig.getPermittedGroupArray(), PermittedGroup::getPermittedGroupValue)
        );
    }

    private EdmSpaceSettings mapSpaceSettings(EdmConfig edmConfig) {
        return new EdmSpaceSettings(
                edmConfig.getSpaceKey(),
                sanitizedList(edmConfig.getCssClassArray(), CssClass::getCssClassValue),
                sanitizedList(edmConfig.getPermittedGroupArray(), PermittedGroup::getPermittedGroupValue)
        );
    }

    /**
     * Replaces null child values with "", so lists built from stored rows never contain null.
     */
    private <T> List<String> sanitizedList(T[] entities, Function<T, String> extractor) {
        return Arrays.stream(entities).map(extractor).map(value -> {
            if(value == null) {
                return "";
            }
            return value;
        }).collect(Collectors.toList());
    }

    /**
     * Children are deleted before the config row so none is left pointing at a deleted config.
     * Each entity is fetched again by ID before deletion.
     */
    private void deleteEdmConfig(EdmConfig edmConfig) {
        for (CssClass cssClass : edmConfig.getCssClassArray()) {
            ao.delete(ao.get(CssClass.class, cssClass.getID()));
        }
        for (PermittedGroup permittedGroup : edmConfig.getPermittedGroupArray()) {
            ao.delete(ao.get(PermittedGroup.class, permittedGroup.getID()));
        }
        ao.delete(ao.get(EdmConfig.class, edmConfig.getID()));
    }

    private EdmConfig saveGlobalConfigInternal(EdmConfig edmConfig, EdmGlobalSettings settings) {
        saveCssClasses(edmConfig, settings.getCssClasses());
        savePermittedGroups(edmConfig, settings.getPermittedGroups());
        // Forces the global marker to "", so a global row stored with a null key is normalised on
        // its next save.
        edmConfig.setSpaceKey("");
        edmConfig.setDefaultEditModeCssClass(settings.getDefaultEditModeCssClass());
        edmConfig.setDefNonPredefCssClass(settings.getDefaultNonPredefinedCssClass());
        edmConfig.setDefaultPredefinedCssClass(settings.getDefaultPredefinedCssClass());
        edmConfig.setIsSuppressNotifications(settings.isSuppressNotifications());
        edmConfig.setAllowAnon(settings.isAllowAnonymous());
        edmConfig.setAllowWithoutEditPermission(settings.isAllowWithoutEditPermission());
        edmConfig.save();
        return edmConfig;
    }

    /**
     * Only the lists and the key are written; the global-only columns of a space row are left
     * untouched.
     */
    private EdmConfig saveSpaceConfigInternal(EdmConfig edmConfig, EdmSpaceSettings settings) {
        saveCssClasses(edmConfig, settings.getCssClasses());
        savePermittedGroups(edmConfig, settings.getPermittedGroups());
        edmConfig.setSpaceKey(settings.getSpaceKey());
        edmConfig.save();
        return edmConfig;
    }

    private void saveCssClasses(EdmConfig edmConfig, List<String> classNames) {
        CssClass[] persistedClasses = edmConfig.getCssClassArray();
        updateFields(persistedClasses, classNames, CssClass::getCssClassValue, value -> addCssClass(edmConfig, value));
    }

    private void savePermittedGroups(EdmConfig edmConfig, List<String> permittedGroupNames) {
        PermittedGroup[] persistedGroups = edmConfig.getPermittedGroupArray();
        updateFields(persistedGroups, permittedGroupNames, PermittedGroup::getPermittedGroupValue, value -> addPermittedGroup(edmConfig, value));
    }

    /**
     * Adds every new value not yet stored and deletes every stored entity whose value is absent.
     * For example, stored [a, b] with new [b, c] creates c, deletes a and keeps b. A value
     * repeated in newValues that is not yet stored is created once per occurrence, because
     * persistedValues is not updated inside the loop. Deletion only scans the entities loaded
     * before creation, so rows added here are never removed in the same call.
     */
    private <T extends Entity> void updateFields(T[] persistedFields, List<String> newValues, Function<T, String> extractor, Consumer<String> creator) {
        List<String> persistedValues = Arrays.stream(persistedFields).map(extractor).collect(Collectors.toList());
        for (String newValue : newValues) {
            if(!persistedValues.contains(newValue)) {
                creator.accept(newValue);
            }
        }
        for (T entity : persistedFields) {
            if(!newValues.contains(extractor.apply(entity))) {
                ao.delete(entity);
            }
        }
    }

    private void addPermittedGroup(EdmConfig edmConfig, String groupName) {
        final PermittedGroup permittedGroup = ao.create(PermittedGroup.class);
        permittedGroup.setEdmConfig(edmConfig);
        permittedGroup.setPermittedGroupValue(groupName);
        permittedGroup.save();
    }

    private void addCssClass(EdmConfig edmConfig, String className) {
        final CssClass cssClass = ao.create(CssClass.class);
        cssClass.setCssClassValue(className);
        cssClass.setEdmConfig(edmConfig);
        cssClass.save();
    }

    /**
     * All three flags are false here, whereas recoverGlobalSettings starts with notifications
     * suppressed.
     */
    private EdmGlobalSettings getDefaultGlobalSettings() {
        return new EdmGlobalSettings("", "", "", false, false, false, Collections.emptyList(), Collections.emptyList());
    }

}
