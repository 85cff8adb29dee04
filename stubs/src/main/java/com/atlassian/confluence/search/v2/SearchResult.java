// Stand-in for the host's API: one hit of a search.
package com.atlassian.confluence.search.v2;

import java.util.Set;

public interface SearchResult {
    String getSpaceKey();

    String getDisplayTitle();

    /** The stored values of the index field, or null when the hit has none. */
    Set<String> getFieldValues(String fieldName);
}
