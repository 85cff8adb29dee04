/*
 * Active Objects entity storing one permitted group value per row, attached by foreign key to its
 * owning EdmConfig.
 */
package eps.focuspro.edm.persistence.entities;

import net.java.ao.Entity;
import net.java.ao.Preload;
import net.java.ao.schema.Table;

@Preload
@Table("EdmPermittGroup")
public interface PermittedGroup extends Entity {

    String getPermittedGroupValue();

    void setPermittedGroupValue(String permittedGroupValue);

    EdmConfig getEdmConfig();

    void setEdmConfig(EdmConfig config);
}
