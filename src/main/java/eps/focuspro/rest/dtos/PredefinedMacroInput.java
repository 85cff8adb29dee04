/*
 * Request to point macro macroId on page pageId at a predefined option, giving the option id, its
 * current value and a nullable silentUpdate flag.
 */
package eps.focuspro.rest.dtos;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PredefinedMacroInput {
    @JsonProperty
    public Long pageId;

    @JsonProperty
    public String macroId;

    @JsonProperty
    public String optionId;

    @JsonProperty
    public String currentOptionValue;
    @JsonProperty
    public Boolean silentUpdate;
}
