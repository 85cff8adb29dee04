/*
 * JSON body identifying a text option by set id, option id and option name within a space key.
 * Unknown incoming properties are ignored.
 */
package eps.focuspro.rest.dtos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RestoreTextOptionDto {
    @JsonProperty
    public String setId;

    @JsonProperty
    public String optionId;

    @JsonProperty
    public String optionName;

    @JsonProperty
    public String spaceKey;
}
