/*
 * Immutable set of requirements that ResourcesRunner checks before it runs a request: whether
 * global admin rights, space admin rights, a valid plugin license or page edit permission are
 * needed, plus the space key and page id those checks use. Instances come from
 * ResourceContextBuilder. The space key and page id are read only when their matching flag is set.
 */
package eps.focuspro.rest.helper;

public class ResourceContext {
    private final boolean needGlobalAdmin;
    private final boolean needSpaceAdmin;
    private final boolean needPluginLicense;
    private final String spaceKey;
    private final boolean needEditPermission;
    private final long pageId;

    /**
     * ResourceContextBuilder.build passes these arguments by position, so reordering the boolean
     * parameters would silently swap requirements without a compile error.
     */
    public ResourceContext(
            boolean needGlobalAdmin,
            boolean needSpaceAdmin,
            boolean needPluginLicense,
            String spaceKey,
            boolean needEditPermission,
            long pageId) {
        this.needGlobalAdmin = needGlobalAdmin;
        this.needSpaceAdmin = needSpaceAdmin;
        this.needPluginLicense = needPluginLicense;
        this.spaceKey = spaceKey;
        this.needEditPermission = needEditPermission;
        this.pageId = pageId;
    }

    public boolean isNeedGlobalAdmin() {
        return needGlobalAdmin;
    }

    public boolean isNeedSpaceAdmin() {
        return needSpaceAdmin;
    }

    public boolean isNeedPluginLicense() {
        return needPluginLicense;
    }

    public String getSpaceKey() {
        return spaceKey;
    }

    public boolean isNeedEditPermission() {
        return needEditPermission;
    }

    public long getPageId() {
        return pageId;
    }
}
