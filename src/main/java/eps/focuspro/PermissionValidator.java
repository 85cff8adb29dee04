/*
 * Answers permission questions about the current Confluence user. It checks whether the user may
 * edit a page under the global settings, whether they are a system, Confluence or space
 * administrator, and whether they belong to any of a list of groups. hasUserPermission combines
 * the page check with the group check, and an empty group list means no group restriction. Page
 * and admin checks take the user from the thread-local authenticated user, while group membership
 * uses the remote user key from the SAL user manager.
 */
package eps.focuspro;

import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.sal.api.user.UserKey;
import com.atlassian.sal.api.user.UserManager;
import com.atlassian.user.Entity;
import com.atlassian.user.Group;
import com.atlassian.user.GroupManager;

import eps.focuspro.edm.persistence.config.EdmGlobalSettings;
import eps.focuspro.rest.helper.exceptions.DataNotFoundException;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings({"ClassCanBeRecord", "SpringJavaAutowiredMembersInspection"})
public class PermissionValidator {


    private final PermissionManager permissionManager;
    private final PageManager pageManager;
    private final UserManager userManager;
    private final GroupManager groupManager;
    private final SpaceManager spaceManager;
    private static final Logger log = LoggerFactory.getLogger(PermissionValidator.class);
    public PermissionValidator(PermissionManager permissionManager,
                               PageManager pageManager,
                               UserManager userManager,
                               GroupManager groupManager,
                               SpaceManager spaceManager) {
        this.permissionManager = permissionManager;
        this.pageManager = pageManager;
        this.userManager = userManager;
        this.groupManager = groupManager;
        this.spaceManager = spaceManager;
    }



    // Requires, in order: a logged-in user or allowed anonymous access, a positive page id, and
    // then a permission on the page. That permission is view when the settings allow editing
    // without edit permission, and edit otherwise. Short-circuiting means a pageId of 0 or less
    // never reaches the page lookup.
    public boolean isEditingAllowed(final long pageId, EdmGlobalSettings databaseSettings) {
        return isNotAnonymousOrAllowed(databaseSettings.isAllowAnonymous()) &&
                pageId > 0 &&
                permissionManager.hasPermission(AuthenticatedUserThreadLocal.get(),
                        (databaseSettings.isAllowWithoutEditPermission() ? Permission.VIEW : Permission.EDIT),
                        pageManager.getAbstractPage(pageId));
    }

    // True for every logged-in user; anonymous users pass only when the flag is set.
    public boolean isNotAnonymousOrAllowed(boolean isAllowAnonymous) {
        return !AuthenticatedUserThreadLocal.isAnonymousUser() || isAllowAnonymous;
    }

    public boolean isCurrentUserAdmin() {
        ConfluenceUser user = AuthenticatedUserThreadLocal.get();
        return permissionManager.isSystemAdministrator(user) || permissionManager.isConfluenceAdministrator(user);
    }

    // When no space has the key, this logs and throws DataNotFoundException rather than returning
    // false.
    public boolean isCurrentUserSpaceAdmin(String spaceKey) {
        Space space = spaceManager.getSpace(spaceKey);
        if (space == null) {
            String message = "Space could not be found";
            log.error(message);
            throw new DataNotFoundException(message);
        }
        return permissionManager.hasPermission(AuthenticatedUserThreadLocal.get(),
                Permission.ADMINISTER, space);
    }
    private UserKey getUserKey() {
        return userManager.getRemoteUserKey();
    }

    public List<Group> getAllGroups(){
        return groupManager.getWritableGroups();
    }

    // A null list gives an empty result; Stream.toList returns an unmodifiable list.
    public List<String> getGroupNamesFromGroups(List<Group> groups) {
        return Optional.ofNullable(groups)
                .orElse(Collections.emptyList())
                .stream()
                .map(Entity::getName)
                .toList();
    }

    // groupNames must not be null. Example: with groups [a, b], editing allowed and the user only
    // in b, the result is true. With an empty list the result equals the editing check alone.
    public boolean hasUserPermission(List<String> groupNames, long pageId, EdmGlobalSettings databaseSettings) {

        // Computed once and used by both return paths.
        boolean isEditingAllowed = isEditingAllowed(pageId, databaseSettings);
        if (groupNames.isEmpty() && isEditingAllowed) {
            return true;
        }
        return isEditingAllowed && isUserInAllowedGroup(groupNames);
    }

    // The stream stops at the first group the remote user belongs to; an empty list gives false.
    private boolean isUserInAllowedGroup(final List<String> groupNames) {
        UserKey userKey = getUserKey();
        return groupNames.stream()
                .anyMatch( group ->
                        userManager.isUserInGroup(userKey, group)
                );
    }



}
