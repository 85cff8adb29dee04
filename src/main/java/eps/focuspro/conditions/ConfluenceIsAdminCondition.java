/*
 * Shows a web interface element only to system or Confluence administrators, delegating the check
 * to the permission validator and ignoring the page context.
 */
package eps.focuspro.conditions;

import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;
import com.atlassian.confluence.plugin.descriptor.web.conditions.BaseConfluenceCondition;

import eps.focuspro.PermissionValidator;

public class ConfluenceIsAdminCondition extends BaseConfluenceCondition {

    private final PermissionValidator permissionValidator;

    public ConfluenceIsAdminCondition(PermissionValidator permissionValidator) {
        this.permissionValidator = permissionValidator;
    }

    @Override
    protected boolean shouldDisplay(WebInterfaceContext context) {
        return permissionValidator.isCurrentUserAdmin();
    }

}
