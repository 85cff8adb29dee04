/*
 * Gives dropdown options value equality, so two text options with the same id and name compare
 * equal and hash alike, for example in sets, maps or list lookups.
 */
package eps.focuspro.DropdownSet.Options;

import eps.focuspro.DropdownSet.Option;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * id and name are inherited. equals and hashCode use both, so the two methods stay consistent.
 */
public class TextOption extends Option {

    public TextOption() {}

    public TextOption(String id, String name) {
        super(id, name);
    }

    @Override
    public int hashCode() {
        // HashCodeBuilder needs odd seeds and gets 17 as start and 31 as multiplier; a null id or
        // name is accepted rather than throwing.
        return new HashCodeBuilder(17, 31)
                .append(this.id)
                .append(this.name)
                .toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Null and a plain Option fail this test and are never equal; EqualsBuilder counts two
        // null ids or two null names as matching.
        if (obj instanceof TextOption) {
            final TextOption textOption = (TextOption) obj;
            return new EqualsBuilder()
                    .append(this.id, textOption.id)
                    .append(this.name, textOption.name)
                    .isEquals();
        } else {
            return false;
        }
    }
}
