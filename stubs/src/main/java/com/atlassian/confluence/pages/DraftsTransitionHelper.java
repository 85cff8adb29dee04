// Stand-in for the host's API: finds the draft of a page.
package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.ContentEntityObject;

public interface DraftsTransitionHelper {
    /** The draft of the page, or null when there is none. */
    ContentEntityObject getDraftForPage(Page page);
}
