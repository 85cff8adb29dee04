/*
 * JSON body holding only a set name; other incoming properties are ignored.
 */
package eps.focuspro.rest.dtos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DropdownSetName {
    @JsonProperty
    public String name;
}
