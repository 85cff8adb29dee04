/*
 * Active Objects entity for a lozenge set with space key, string set id and name. Its options are
 * the LozengeOptionEntity rows that point back to it.
 */
package eps.focuspro.edm.persistence.entities;

import net.java.ao.Entity;
import net.java.ao.OneToMany;
import net.java.ao.Preload;
import net.java.ao.schema.Table;

@Preload
@Table("LozengeSet")
public interface LozengeSetEntity extends Entity {

    String getSpaceKey();

    void setSpaceKey(String spaceKey);

    String getSetId();

    void setSetId(String setId);

    String getSetName();

    void setSetName(String setName);

    @OneToMany
    LozengeOptionEntity[] getOptionsArray();
}
