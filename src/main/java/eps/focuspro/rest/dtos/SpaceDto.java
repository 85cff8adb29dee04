/*
 * Space name and key pair; the global-configurations entry in the space list uses this type too.
 */
package eps.focuspro.rest.dtos;

public class SpaceDto {
   public String spaceName;
   public String spaceKey;

   public SpaceDto(String spaceName, String spaceKey) {
      this.spaceName = spaceName;
      this.spaceKey = spaceKey;
   }
}
