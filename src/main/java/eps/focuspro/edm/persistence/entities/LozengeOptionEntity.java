/*
 * Active Objects entity for one lozenge option. It holds a string option id, a display name, a
 * colour and two boolean style flags, and a foreign key to its LozengeSetEntity, which fills that
 * set's options array.
 */
package eps.focuspro.edm.persistence.entities;

import net.java.ao.Entity;
import net.java.ao.Preload;
import net.java.ao.schema.Table;

@Preload
@Table("LozengeOption")
public interface LozengeOptionEntity extends Entity {

    String getOptionId();

    void setOptionId(String optionId);

    String getOptionName();

    void setOptionName(String optionName);

    String getColor();

    void setColor(String color);

    boolean getSubtle();

    void setTextColor(boolean textColor);

    boolean getTextColor();

    void setSubtle(boolean subtle);

    LozengeSetEntity getLozengeSetEntity();

    void setLozengeSetEntity(LozengeSetEntity lozengeSetEntity);
}
