/*
 * Reads, writes and deletes stored dropdown sets of two kinds, lozenge and text, through
 * ActiveObjects, and converts between entity rows and DropdownSet objects with one converter per
 * kind. Every save and delete first asks the access mode service whether read-only mode is on, and
 * if so logs a warning and throws IllegalStateException. A save looks up the set row by its set id
 * and creates one if none exists. It then overwrites the row's fields, deletes all of its option
 * rows and recreates them from the set's option list. Reads combine sets bound to a space key with
 * global sets, whose space key is empty or null, and no method here opens a transaction itself.
 */
package eps.focuspro.edm.persistence;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.api.service.accessmode.AccessModeService;

import eps.focuspro.DropdownSet.DropdownSet;
import eps.focuspro.DropdownSet.Options.LozengeOption;
import eps.focuspro.DropdownSet.Options.TextOption;
import eps.focuspro.edm.persistence.entities.LozengeOptionEntity;
import eps.focuspro.edm.persistence.entities.LozengeSetEntity;
import eps.focuspro.edm.persistence.entities.TextOptionEntity;
import eps.focuspro.edm.persistence.entities.TextSetEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import net.java.ao.Query;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SetEntityAccessor {
  private final ActiveObjects ao;
  private final LozengeEntityConverter lozengeEntityConverter;
  private final TextEntityConverter textEntityConverter;
  /**
   * Gates every modifying method; unlike ao it is not null-checked, so a null value only surfaces
   * at the first save or delete.
   */
  private final AccessModeService accessModeService;

  private static final Logger log = LoggerFactory.getLogger(SetEntityAccessor.class);

  public SetEntityAccessor(ActiveObjects ao, AccessModeService accessModeService) {
    // Fails fast with NullPointerException at construction when ao is null.
    this.ao = Objects.requireNonNull(ao);
    lozengeEntityConverter = new LozengeEntityConverter();
    textEntityConverter = new TextEntityConverter();
    this.accessModeService = accessModeService;
  }

  /**
   * Upserts by dropdownSet.getId(): an existing row is reused and a missing one is created, so
   * saving the same id twice updates one row rather than adding a second.
   */
  public void saveLozengeSetUnTransactional(DropdownSet<LozengeOption> dropdownSet, String spaceKey) {
    if (!accessModeService.isReadOnlyAccessModeEnabled()) {
      // If several rows share the set id, only the first one returned is updated.
      LozengeSetEntity existingEntity = getLozengeSetEntity(dropdownSet.getId());
      if (existingEntity == null) {
        existingEntity = ao.create(LozengeSetEntity.class);
      }
      updateLozengeEntity(dropdownSet, spaceKey, existingEntity);
      // updateLozengeEntity has already saved the scalar fields; this final save persists the row
      // again after its options were replaced.
      existingEntity.save();
      log.info("Saving dropdownset with name : " + dropdownSet.getName() + " and id: " + dropdownSet.getId());
    } else {
      log.warn("Saving dropdownset with name : " + dropdownSet.getName() + " isn't possible because read-only mode is active.");
      throw new IllegalStateException("Cannot execute modifying database access in readonly mode.");
    }
  }

  /**
   * Same upsert as the lozenge save, applied to TextSetEntity rows and the text converter.
   */
  public void saveTextSetUnTransactional(DropdownSet<TextOption> dropdownSet, String spaceKey) {

    if (!accessModeService.isReadOnlyAccessModeEnabled()) {
      TextSetEntity existingEntity = getTextSetEntity(dropdownSet.getId());
      if (existingEntity == null) {
        existingEntity = ao.create(TextSetEntity.class);
      }
      updateTextEntity(dropdownSet, spaceKey, existingEntity);
      existingEntity.save();
      log.info("Saving dropdownset with name : " + dropdownSet.getName() + " and id: " + dropdownSet.getId());
    } else {
      log.warn("Saving dropdownset with name : " + dropdownSet.getName() + " isn't possible because read-only mode is active.");
      throw new IllegalStateException("Cannot execute modifying database access in readonly mode.");
    }
  }

  public DropdownSet<LozengeOption> getLozengeSet(String id) {
    return lozengeEntityConverter.convertFromEntity(getLozengeSetEntity(id));
  }

  /**
   * Returns null when no row has this id, because the text converter maps a null entity to null.
   */
  public DropdownSet<TextOption> getTextSet(String id) {
    return textEntityConverter.convertFromEntity(getTextSetEntity(id));
  }

  /**
   * Space sets come first, then global ones, and the two groups cannot overlap since their keys
   * differ. For example, "ABC" gives rows keyed "ABC" followed by rows keyed "" or null. An empty
   * key gives only the global sets, because the space part returns an empty list.
   */
  public List<DropdownSet<LozengeOption>> getLozengeSets(String spaceKey) {
    List<DropdownSet<LozengeOption>> setsList = new ArrayList<>();
    setsList.addAll(getSpaceLozengeSets(spaceKey));
    setsList.addAll(getGlobalLozengeSets());
    return setsList;
  }

  public List<DropdownSet<TextOption>> getTextSets(String spaceKey) {
    List<DropdownSet<TextOption>> setsList = new ArrayList<>();
    setsList.addAll(getSpaceTextSets(spaceKey));
    setsList.addAll(getGlobalTextSets());
    return setsList;
  }

  /**
   * An empty key selects the global sets; any other key selects exactly that space's sets and
   * excludes the global ones.
   */
  public List<DropdownSet<LozengeOption>> getLozengeSetsSpaceOrGlobal(String spaceKey) {
    List<LozengeSetEntity> setEntities = getLozengeSetEntities(spaceKey);
    return setEntities.stream().map(lozengeEntityConverter::convertFromEntity).collect(Collectors.toList());
  }

  public List<DropdownSet<TextOption>> getTextSetsSpaceOrGlobal(String spaceKey) {
    List<TextSetEntity> setEntities = getTextSetEntities(spaceKey);
    return setEntities.stream().map(textEntityConverter::convertFromEntity).collect(Collectors.toList());
  }

  /**
   * A set id with no matching row is silently ignored, but read-only mode throws even in that
   * case.
   */
  public void deleteTextSetEntity(String setId) {
    if (!accessModeService.isReadOnlyAccessModeEnabled()) {
      TextSetEntity textSetEntity = getTextSetEntity(setId);
      if (textSetEntity != null) {
        // Option rows are deleted before the set row, so no option row is left referring to a set
        // that no longer exists.
        for (TextOptionEntity textOptionEntity : textSetEntity.getOptionsArray()) {
          ao.delete(textOptionEntity);
        }
        ao.delete(textSetEntity);
        log.info("Deleting Easy Dropdown Menu Set with id: " + setId);
      }
    } else {
      log.warn("Couldn't delete text set because readonly mode is active");
      throw new IllegalStateException("Cannot execute modifying database access in readonly mode.");
    }
  }

  /**
   * Mirrors the text delete for lozenge sets: its options go first, then the set row, and a
   * missing id is ignored.
   */
  public void deleteLozengeSetEntity(String setId) {
    if (!accessModeService.isReadOnlyAccessModeEnabled()) {
      LozengeSetEntity lozengeSetEntity = getLozengeSetEntity(setId);
      if (lozengeSetEntity != null) {
        for (LozengeOptionEntity lozengeOptionEntity : lozengeSetEntity.getOptionsArray()) {
          ao.delete(lozengeOptionEntity);
        }
        ao.delete(lozengeSetEntity);
        log.info("Deleting Easy Dropdown Menu Set with id: " + setId);
      }
    } else {
      log.warn("Couldn't delete text set because readonly mode is active");
      throw new IllegalStateException("Cannot execute modifying database access in readonly mode.");
    }
  }

  /**
   * Scans every lozenge set row in memory rather than querying by key. With a non-empty key it
   * returns false at the first row with that exact key. With an empty key it returns false at the
   * first global row, whose key is null or empty. For example, with rows keyed "A" and null, "B"
   * gives true and "" gives false. A null spaceKey throws NullPointerException at isEmpty.
   */
  public boolean areThereNoStatusSetsPresent(String spaceKey) {
    for (LozengeSetEntity lozengeSetEntity : ao.find(LozengeSetEntity.class)) {
      if (!spaceKey.isEmpty()) {
        if (spaceKey.equals(lozengeSetEntity.getSpaceKey())) {
          return false;
        }
      } else if (lozengeSetEntity.getSpaceKey() == null || lozengeSetEntity.getSpaceKey().equals(spaceKey)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Same rule as the lozenge check, applied to text set rows.
   */
  public boolean areThereNoTextSetsPresent(String spaceKey) {
    for (TextSetEntity textSetEntity : ao.find(TextSetEntity.class)) {
      if (!spaceKey.isEmpty()) {
        if (spaceKey.equals(textSetEntity.getSpaceKey())) {
          return false;
        }
      } else if (textSetEntity.getSpaceKey() == null || textSetEntity.getSpaceKey().equals(spaceKey)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Options use a replace-all strategy: every old option row is deleted and new rows are created
   * from the list in list order. Option rows therefore never keep their database identity across
   * saves, and an empty option list leaves the set with no options.
   */
  private void updateLozengeEntity(DropdownSet<LozengeOption> dropdownSet, String spaceKey, LozengeSetEntity existingEntity) {
    existingEntity.setSpaceKey(spaceKey);
    existingEntity.setSetId(dropdownSet.getId());
    existingEntity.setSetName(dropdownSet.getName());
    existingEntity.save();

    LozengeOptionEntity[] optionsArray = existingEntity.getOptionsArray();
    for (LozengeOptionEntity optionEntity : optionsArray) {
      ao.delete(optionEntity);
    }
    // The converter creates each row through ao and links it to this set; the loop then saves the
    // fields it set after creation.
    LozengeOptionEntity[] lozengeOptionEntities = lozengeEntityConverter.convertToEntity(dropdownSet.getOptionsList(), existingEntity, ao);
    for (LozengeOptionEntity lozengeOptionEntity : lozengeOptionEntities) {
      lozengeOptionEntity.save();
    }
    log.info("Updating Easy Dropdown Menu Set with name: " + dropdownSet.getName() + " and id: " + dropdownSet.getId());
  }

  /**
   * Same field write and replace-all of option rows as the lozenge update, for text sets.
   */
  private void updateTextEntity(DropdownSet<TextOption> dropdownSet, String spaceKey, TextSetEntity existingEntity) {
    existingEntity.setSpaceKey(spaceKey);
    existingEntity.setSetId(dropdownSet.getId());
    existingEntity.setSetName(dropdownSet.getName());
    existingEntity.save();

    TextOptionEntity[] optionsArray = existingEntity.getOptionsArray();
    for (TextOptionEntity optionEntity : optionsArray) {
      ao.delete(optionEntity);
    }
    TextOptionEntity[] textOptionEntities = textEntityConverter.convertToEntity(dropdownSet.getOptionsList(), existingEntity, ao);
    for (TextOptionEntity textOptionEntity : textOptionEntities) {
      textOptionEntity.save();
    }
    log.info("Updating Easy Dropdown Menu Set with name: " + dropdownSet.getName() + " and id: " + dropdownSet.getId());
  }

  /**
   * The id is passed as a bound query parameter. The method returns the first row matching SET_ID,
   * or null when there is none, which the callers use to choose between create and update.
   */
  private LozengeSetEntity getLozengeSetEntity(String id) {
    LozengeSetEntity[] lozengeSetEntities = ao.find(LozengeSetEntity.class, Query.select().where("SET_ID = ?", id));
    if (ArrayUtils.isEmpty(lozengeSetEntities)) {
      return null;
    }
    return lozengeSetEntities[0];
  }

  /**
   * Text counterpart of the lozenge lookup: first matching row, or null.
   */
  private TextSetEntity getTextSetEntity(String id) {
    TextSetEntity[] textSetEntities = ao.find(TextSetEntity.class, Query.select().where("SET_ID = ?", id));
    if (ArrayUtils.isEmpty(textSetEntities)) {
      return null;
    }
    return textSetEntities[0];
  }

  private List<LozengeSetEntity> getLozengeSetEntities(String spaceKey) {
    // StringUtils.isEmpty is true for both null and "", so either one takes the global branch.
    // That branch matches rows whose key equals the parameter or is NULL.
    LozengeSetEntity[] lozengeSetEntities = StringUtils.isEmpty(spaceKey) ? ao.find(LozengeSetEntity.class, Query.select().where("SPACE_KEY = ? OR SPACE_KEY IS NULL", spaceKey)) :
            ao.find(LozengeSetEntity.class, Query.select().where("SPACE_KEY = ?", spaceKey));
    return Arrays.asList(lozengeSetEntities);
  }

  private List<TextSetEntity> getTextSetEntities(String spaceKey) {
    TextSetEntity[] textSetEntities = StringUtils.isEmpty(spaceKey) ? ao.find(TextSetEntity.class, Query.select().where("SPACE_KEY = ? OR SPACE_KEY IS NULL", spaceKey)) :
            ao.find(TextSetEntity.class, Query.select().where("SPACE_KEY = ?", spaceKey));
    return Arrays.asList(textSetEntities);
  }

  /**
   * An empty key returns an empty list instead of passing through; getLozengeSetsSpaceOrGlobal("")
   * would return the global sets, and getLozengeSets would then list them twice.
   */
  private List<DropdownSet<LozengeOption>> getSpaceLozengeSets(String spaceKey) {
    if (StringUtils.isEmpty(spaceKey)) {
      return new ArrayList<>();
    }

    return getLozengeSetsSpaceOrGlobal(spaceKey);
  }

  /**
   * The empty string selects rows whose space key is empty or null.
   */
  private List<DropdownSet<LozengeOption>> getGlobalLozengeSets() {
    return getLozengeSetsSpaceOrGlobal("");
  }

  /**
   * Like the lozenge version, an empty key yields no space sets, so the global text sets are not
   * added twice.
   */
  private List<DropdownSet<TextOption>> getSpaceTextSets(String spaceKey) {
    if (StringUtils.isEmpty(spaceKey)) {
      return new ArrayList<>();
    }

    return getTextSetsSpaceOrGlobal(spaceKey);
  }

  private List<DropdownSet<TextOption>> getGlobalTextSets() {
    return getTextSetsSpaceOrGlobal("");
  }

}
