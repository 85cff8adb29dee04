/*
 * Extends an option with a colour and two display flags. The colour getter falls back to "grey"
 * when unset, but equals and hashCode use the stored colour. An option with no colour and one
 * explicitly set to "grey" therefore report the same colour yet are not equal.
 */
package eps.focuspro.DropdownSet.Options;

import eps.focuspro.DropdownSet.Option;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class LozengeOption extends Option {

    private String color;
    private boolean subtle;
    private boolean textColor;

    /**
     * Leaves id, name and colour null and both flags false.
     */
    public LozengeOption() {}

    public LozengeOption(String id, String name, String color, boolean subtle, boolean textColor) {
        super(id, name);
        this.color = color;
        this.subtle = subtle;
        this.textColor = textColor;
    }

    /**
     * Example: an option built with a null colour returns "grey" here, while equals still sees
     * null.
     */
    public String getColor() {
        if (this.color == null) {
            return "grey";
        }
        return this.color;
    }

    public boolean getSubtle() {
        return this.subtle;
    }

    public boolean getTextColor() {
        return this.textColor;
    }

    @Override
    public int hashCode() {
        // Uses the same five fields as equals, so equal options always hash alike.
        return new HashCodeBuilder(17, 31)
                .append(this.id)
                .append(this.name)
                .append(this.color)
                .append(this.subtle)
                .append(this.textColor)
                .toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // instanceof also admits subclasses, which are then compared on these five fields only.
        if (obj instanceof LozengeOption) {
            final LozengeOption lozengeOption = (LozengeOption) obj;
            return new EqualsBuilder()
                    .append(this.id, lozengeOption.id)
                    .append(this.name, lozengeOption.name)
                    .append(this.color, lozengeOption.color)
                    .append(this.subtle, lozengeOption.subtle)
                    .append(this.textColor, lozengeOption.textColor)
                    .isEquals();
        } else {
            return false;
        }
    }
}
