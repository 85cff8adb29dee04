/*
 * Fluent builder for ResourceContext. Each with-method sets one requirement, along with the space
 * key or page id it needs, and returns the same builder. build copies the current values into a
 * new context. Anything left unset means no requirement, with page id 0 and an empty space key.
 */
package eps.focuspro.rest.helper;

public class ResourceContextBuilder {

    private boolean needGlobalAdminRights = false;
    private boolean needSpaceAdminRights = false;
    private boolean needValidPluginLicense = false;
    private boolean needPageEditPermission = false;
    private boolean needsMigrationCheck = true;
    private long pageId = 0;
    private String spaceKey = "";

    public ResourceContextBuilder withGlobalAdminRights() {
        needGlobalAdminRights = true;
        return this;
    }

    public ResourceContextBuilder withSpaceAdminRights(String spaceKey) {
        this.spaceKey = spaceKey;
        needSpaceAdminRights = true;
        return this;
    }

    public ResourceContextBuilder withPluginLicense() {
        needValidPluginLicense = true;
        return this;
    }

    public ResourceContextBuilder withPageEditPermission(long pageId) {
        this.pageId = pageId;
        needPageEditPermission = true;
        return this;
    }

    public ResourceContextBuilder withoutMigrationCheck() {
        needsMigrationCheck = false;
        return this;
    }

    public ResourceContext build() {
        // Values are copied at this point, so reusing the builder afterwards does not change
        // contexts that were already built.
        return new ResourceContext(needGlobalAdminRights, needSpaceAdminRights, needValidPluginLicense, spaceKey, needPageEditPermission, pageId);
    }
}
