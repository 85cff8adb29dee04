/*
 * Active Objects entity mapping an old option name within a set id to a new option id. The
 * old-name column has unlimited length, so long names are not truncated.
 */
package eps.focuspro.edm.persistence.entities;

import net.java.ao.Entity;
import net.java.ao.Preload;
import net.java.ao.schema.StringLength;
import net.java.ao.schema.Table;

@Table("OptionIdMapping")
@Preload
public interface OptionIdMapping extends Entity {

    String getSetId();

    void setSetId(String setId);

    String getOldOptionName();

    @StringLength(StringLength.UNLIMITED)
    void setOldOptionName(String oldOptionName);

    String getNewOptionId();

    void setNewOptionId(String newOptionId);
}
