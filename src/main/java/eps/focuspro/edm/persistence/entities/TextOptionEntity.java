/*
 * Active Objects entity for one text option (id and name) tied by foreign key to its
 * TextSetEntity. With no @Table, the default table name is used.
 */
package eps.focuspro.edm.persistence.entities;

import net.java.ao.Entity;
import net.java.ao.Preload;

@Preload
public interface TextOptionEntity extends Entity {

    String getOptionId();

    void setOptionId(String optionId);

    String getOptionName();

    void setOptionName(String optionName);

    TextSetEntity getTextSetEntity();

    void setTextSetEntity(TextSetEntity textSetEntity);
}
