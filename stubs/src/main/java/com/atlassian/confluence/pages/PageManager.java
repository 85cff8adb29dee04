// Stand-in for the host's API: the page service.
package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.SaveContext;

public interface PageManager {
    /** The page used as a permission target. */
    Page getAbstractPage(long id);

    /** The page, or null. */
    Page getPage(long id);

    /** The current page with that title in the space, or null. */
    Page getPage(String spaceKey, String title);

    /** Applies modification to current and stores it as a new version. */
    <T extends ContentEntityObject> void saveNewVersion(T current, Modification<T> modification, SaveContext saveContext);

    /** Stores the content in place, without a new version. */
    void saveContentEntity(ContentEntityObject content, SaveContext saveContext);
}
