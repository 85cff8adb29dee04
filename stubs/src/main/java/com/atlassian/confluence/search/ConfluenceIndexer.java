// Stand-in for the host's API: updates the content search index.
package com.atlassian.confluence.search;

import com.atlassian.confluence.core.ContentEntityObject;

public interface ConfluenceIndexer {
    void reIndex(ContentEntityObject content);
}
