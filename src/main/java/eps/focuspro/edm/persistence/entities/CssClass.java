/*
 * Active Objects entity storing one CSS class string per row, linked by foreign key to its owning
 * EdmConfig.
 */
package eps.focuspro.edm.persistence.entities;

import net.java.ao.Entity;
import net.java.ao.Preload;
import net.java.ao.schema.Table;

@Preload
@Table("EdmCssClass")
public interface CssClass extends Entity {

    String getCssClassValue();

    void setCssClassValue(String cssClassValue);

    EdmConfig getEdmConfig();

    void setEdmConfig(EdmConfig config);
}
