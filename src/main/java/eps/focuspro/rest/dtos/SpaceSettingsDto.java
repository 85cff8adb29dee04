/*
 * Per-space settings payload: a space key, a group list and CSS classes, each as one string.
 * Unknown properties are ignored.
 */
package eps.focuspro.rest.dtos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SpaceSettingsDto {

    @JsonProperty
    public String spaceKey;

    @JsonProperty
    public String groupList;

    @JsonProperty
    public String cssClasses;
}
