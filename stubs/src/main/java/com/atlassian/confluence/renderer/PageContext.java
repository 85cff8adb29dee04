// Stand-in for the host's API: the page a rendering belongs to, and the context it started from.
package com.atlassian.confluence.renderer;

import com.atlassian.confluence.core.ContentEntityObject;

public class PageContext {
    private final ContentEntityObject entity;
    private final PageContext originalContext;

    /** A context that is its own original context. */
    public PageContext(ContentEntityObject entity) {
        this(entity, null);
    }

    /** A context rendered inside originalContext, e.g. a page shown in another page's report. */
    public PageContext(ContentEntityObject entity, PageContext originalContext) {
        this.entity = entity;
        this.originalContext = originalContext;
    }

    public ContentEntityObject getEntity() {
        return entity;
    }

    public PageContext getOriginalContext() {
        return originalContext == null ? this : originalContext;
    }
}
