/*
 * Holds an identified, named list of options of one option type, and compares and hashes by value.
 * The list getter returns a fresh empty list when none is set. Equality and hashing use the raw
 * field, so a set with a null list and a set with an empty list read the same but are not equal.
 */
package eps.focuspro.DropdownSet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class DropdownSet<T extends Option> implements Serializable {

    private String id;
    private String name;
    private List<T> optionsList;

    /**
     * Leaves id, name and list null; only reachable from inside this class or by reflection.
     */
    private DropdownSet() {}

    public DropdownSet(String id, String name, List<T> optionsList) {
        this.id = id;
        this.name = name;
        this.optionsList = optionsList;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * The empty list is not stored, so options added to it are lost; use setOptionsList to keep
     * them.
     */
    public List<T> getOptionsList() {
        if (optionsList == null) {
            return new ArrayList<>();
        }
        return optionsList;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOptionsList(List<T> optionsList) {
        this.optionsList = optionsList;
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 31)
                .append(this.id)
                .append(this.name)
                .append(this.optionsList)
                .toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // Matches a DropdownSet of any option type; the lists are compared element by element with
        // each option's own equals.
        if (obj instanceof DropdownSet) {
            final DropdownSet<?> dropdownSet = (DropdownSet<?>) obj;
            if (obj == this) {
                return true;
            }
            return new EqualsBuilder()
                    .append(this.id, dropdownSet.id)
                    .append(this.name, dropdownSet.name)
                    .append(this.optionsList, dropdownSet.optionsList)
                    .isEquals();
        } else {
            return false;
        }
    }
}
