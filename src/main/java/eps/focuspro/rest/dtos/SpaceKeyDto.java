/*
 * JSON body carrying a single space key; other incoming properties are ignored.
 */
package eps.focuspro.rest.dtos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SpaceKeyDto {
    @JsonProperty
    public String spaceKey;
}
