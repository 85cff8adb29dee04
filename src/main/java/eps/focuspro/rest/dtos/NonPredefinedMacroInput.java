/*
 * Request to set a free-text current option on macro macroId of page pageId, with a nullable
 * silentUpdate flag.
 */
package eps.focuspro.rest.dtos;

import com.fasterxml.jackson.annotation.JsonProperty;

public class NonPredefinedMacroInput {
    @JsonProperty
    public Long pageId;

    @JsonProperty
    public String macroId;

    @JsonProperty
    public String currentOption;
    @JsonProperty
    public Boolean silentUpdate;
}
