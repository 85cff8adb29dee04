/*
 * Active Objects entity for a text set with space key, set id and name. Its options are the
 * TextOptionEntity rows that reference it.
 */
package eps.focuspro.edm.persistence.entities;

import net.java.ao.Entity;
import net.java.ao.OneToMany;
import net.java.ao.Preload;

@Preload
public interface TextSetEntity extends Entity {

    String getSpaceKey();

    void setSpaceKey(String spaceKey);

    String getSetId();

    void setSetId(String setId);

    String getSetName();

    void setSetName(String setName);

    @OneToMany
    TextOptionEntity[] getOptionsArray();
}
