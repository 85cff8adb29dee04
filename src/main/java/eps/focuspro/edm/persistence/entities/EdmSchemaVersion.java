/*
 * Active Objects entity, preloaded and stored in table EdmSchVersion, holding a single integer
 * schema version.
 */
package eps.focuspro.edm.persistence.entities;

import net.java.ao.Entity;
import net.java.ao.Preload;
import net.java.ao.schema.Table;

@Preload
@Table("EdmSchVersion")
public interface EdmSchemaVersion extends Entity {

    int getSchemaVersion();

    void setSchemaVersion(int schemaVersion);

}
