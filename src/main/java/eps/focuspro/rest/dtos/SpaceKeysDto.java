/*
 * JSON body carrying an array of space keys.
 */
package eps.focuspro.rest.dtos;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SpaceKeysDto {
    @JsonProperty
    public String[] spaceKeys;
}
