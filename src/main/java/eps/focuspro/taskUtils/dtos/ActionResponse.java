/*
 * JSON reply pairing a started task's id with the response id under which its result is cached;
 * unknown properties are ignored when read.
 */
package eps.focuspro.taskUtils.dtos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)

public class ActionResponse {

    @JsonProperty
    private String responseId;

    @JsonProperty
    private String taskId;

    /**
     * No-argument constructor for Jackson to use when deserializing.
     */
    private ActionResponse() {
    }

    public ActionResponse(String taskId, String responseId) {
        this.responseId = responseId;
        this.taskId = taskId;
    }

    public String getResponseId() {
        return responseId;
    }
}
