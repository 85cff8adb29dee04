/*
 * Active Objects entity holding one configuration row: a space key, three default CSS class
 * choices, and switches for suppressing notifications, anonymous use and use without edit
 * permission.
 */
package eps.focuspro.edm.persistence.entities;

import net.java.ao.Entity;
import net.java.ao.OneToMany;
import net.java.ao.Preload;
import net.java.ao.schema.Table;

@Preload
@Table("EdmConfig")
public interface EdmConfig extends Entity {

    String getSpaceKey();

    void setSpaceKey(String spaceKey);

    String getDefaultEditModeCssClass();

    void setDefaultEditModeCssClass(String cssClass);

    String getDefNonPredefCssClass();

    void setDefNonPredefCssClass(String cssClass);

    String getDefaultPredefinedCssClass();

    void setDefaultPredefinedCssClass(String cssClass);

    boolean getIsSuppressNotifications();

    void setIsSuppressNotifications(boolean isSuppressNotifications);

    boolean getAllowAnon();

    void setAllowAnon(boolean allowAnonymous);

    boolean getAllowWithoutEditPermission();

    void setAllowWithoutEditPermission(boolean allowWithoutEditPermission);

    /**
     * Active Objects fills this from the CssClass rows whose EdmConfig points here, and there is
     * no setter. Membership is changed through CssClass.setEdmConfig.
     */
    @OneToMany
    CssClass[] getCssClassArray();

    /**
     * Also filled by Active Objects, in this case from the PermittedGroup rows that reference this
     * config.
     */
    @OneToMany
    PermittedGroup[] getPermittedGroupArray();
}
