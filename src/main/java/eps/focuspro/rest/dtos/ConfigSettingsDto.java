/*
 * JSON-bound settings payload: group names and CSS classes each as one string, notification and
 * edit-mode flags, and a string-to-string map of CSS defaults. Unknown incoming properties are
 * ignored.
 */
package eps.focuspro.rest.dtos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ConfigSettingsDto {

    @JsonProperty
    public String permittedGroupNames;

    @JsonProperty
    public String editModeTextNoValue;

    @JsonProperty
    public String cssClasses;

    @JsonProperty
    public boolean isSuppressNotifications;
    @JsonProperty
    public boolean isEdmAllowAnonymous;

    @JsonProperty
    public boolean isEdmAllowWithoutEditPermission;
    @JsonProperty
    public Map<String, String> cssDefaults;

}
