/*
 * JSON body naming a set identifier together with a space key, ignoring any other incoming
 * properties.
 */
package eps.focuspro.rest.dtos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DropdownSetIdDto {

    @JsonProperty
    public String setId;

    @JsonProperty
    public String spaceKey;
}
