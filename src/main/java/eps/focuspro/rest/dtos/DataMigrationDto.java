/*
 * Carries one scope's dropdown data for migration: the space name and key, its text-option sets,
 * its lozenge-option sets and its permitted group names.
 */
package eps.focuspro.rest.dtos;

import eps.focuspro.DropdownSet.DropdownSet;
import eps.focuspro.DropdownSet.Options.LozengeOption;
import eps.focuspro.DropdownSet.Options.TextOption;

import java.util.List;

public class DataMigrationDto {
   public String spaceName;
   public String spaceKey;
   public List<DropdownSet<TextOption>> textSets;
   public List<DropdownSet<LozengeOption>> lozengeSets;
   public List<String> permittedGroups;

   /**
    * Leaves every field null so a deserializer can create an empty instance and fill the public
    * fields afterwards.
    */
   public DataMigrationDto() {
   }

   /**
    * Stores the given lists by reference without copying.
    */
   public DataMigrationDto(String spaceName, String spaceKey, List<DropdownSet<TextOption>> textSets,
                           List<DropdownSet<LozengeOption>> lozengeSets, List<String> permittedGroups) {
      this.spaceName = spaceName;
      this.spaceKey = spaceKey;
      this.textSets = textSets;
      this.lozengeSets = lozengeSets;
      this.permittedGroups = permittedGroups;
   }
}
