/*
 * Pairs the identifier a dropdown set had before copying with the identifier of its copy,
 * serialized as oldId and newId.
 */
package eps.focuspro.rest.dtos;

import com.fasterxml.jackson.annotation.JsonProperty;

public class CopiedSetDto {
    @JsonProperty
    public String oldId;

    @JsonProperty
    public String newId;

    public CopiedSetDto(String oldId, String newId) {
        this.oldId = oldId;
        this.newId = newId;
    }
}
