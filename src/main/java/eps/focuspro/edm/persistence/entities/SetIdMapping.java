/*
 * Active Objects entity mapping an old set name within a space key to a set id. The old name is
 * kept in an unlimited-length column.
 */
package eps.focuspro.edm.persistence.entities;

import net.java.ao.Entity;
import net.java.ao.Preload;
import net.java.ao.schema.StringLength;
import net.java.ao.schema.Table;

@Table("SetIdMapping")
@Preload
public interface SetIdMapping extends Entity {

    String getSpaceKey();

    void setSpaceKey(String spaceKey);

    String getOldName();

    @StringLength(StringLength.UNLIMITED)
    void setOldName(String oldName);

    String getSetId();

    void setSetId(String setId);
}
