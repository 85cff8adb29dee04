// Stand-in for the host's API: a sort order of the content search.
package com.atlassian.confluence.search.v2;

public interface SearchSort {
    enum Order { ASCENDING, DESCENDING }
}
