/*
 * Generic JSON form of a whole dropdown set: its id, name, owning space key and an array of
 * options of type T. Unknown properties are ignored.
 */
package eps.focuspro.rest.dtos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DropdownSetComplete<T> {
    @JsonProperty
    public String spaceKey;

    @JsonProperty
    public String id;

    @JsonProperty
    public String name;

    @JsonProperty
    public T[] optionsList;

    public DropdownSetComplete() {
    }

    /**
     * The parameter order is id, name, spaceKey, which differs from the field declaration order.
     */
    public DropdownSetComplete(String id, String name, String spaceKey, T[] optionsList) {
        this.id = id;
        this.name = name;
        this.spaceKey = spaceKey;
        this.optionsList = optionsList;
    }
}
