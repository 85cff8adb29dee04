/*
 * JSON body describing one lozenge-style option within a set and space: its id, name and colour,
 * plus subtle and text-colour flags. Unknown properties are ignored.
 */
package eps.focuspro.rest.dtos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RestoreStatusOptionDto {
    @JsonProperty
    public String setId;

    @JsonProperty
    public String optionId;

    @JsonProperty
    public String optionName;

    @JsonProperty
    public String optionColor;

    @JsonProperty
    public boolean optionSubtle;

    @JsonProperty
    public boolean optionTextColor;

    @JsonProperty
    public String spaceKey;
}
