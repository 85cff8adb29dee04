// Stand-in for the host's API: the search query a CQL field handler builds, possibly negated.
package com.atlassian.confluence.plugins.cql.spi.v2searchhelpers;

import com.atlassian.confluence.search.v2.SearchQuery;

public class V2SearchQueryWrapper {
    private final SearchQuery query;
    private final boolean negated;

    public V2SearchQueryWrapper(SearchQuery query, boolean negated) {
        this.query = query;
        this.negated = negated;
    }

    public SearchQuery getQuery() {
        return query;
    }

    public boolean isNegated() {
        return negated;
    }
}
