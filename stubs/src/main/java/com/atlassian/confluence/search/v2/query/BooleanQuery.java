// Stand-in for the host's API: combines queries. A hit must match every "must" query, at least
// one "should" query (when there are any) and no "mustNot" query.
package com.atlassian.confluence.search.v2.query;

import com.atlassian.confluence.search.v2.SearchQuery;

import java.util.Set;

public class BooleanQuery implements SearchQuery {
    private final Set<SearchQuery> mustQueries;
    private final Set<SearchQuery> shouldQueries;
    private final Set<SearchQuery> mustNotQueries;

    public BooleanQuery(Set<SearchQuery> mustQueries, Set<SearchQuery> shouldQueries, Set<SearchQuery> mustNotQueries) {
        this.mustQueries = Set.copyOf(mustQueries);
        this.shouldQueries = Set.copyOf(shouldQueries);
        this.mustNotQueries = Set.copyOf(mustNotQueries);
    }

    public static SearchQuery composeAndQuery(Set<SearchQuery> queries) {
        return new BooleanQuery(queries, Set.of(), Set.of());
    }

    public static SearchQuery composeOrQuery(Set<SearchQuery> queries) {
        return new BooleanQuery(Set.of(), queries, Set.of());
    }

    /** The negation of query. */
    public static SearchQuery composeNotQuery(SearchQuery query) {
        return new BooleanQuery(Set.of(), Set.of(), Set.of(query));
    }

    public Set<SearchQuery> getMustQueries() {
        return mustQueries;
    }

    public Set<SearchQuery> getShouldQueries() {
        return shouldQueries;
    }

    public Set<SearchQuery> getMustNotQueries() {
        return mustNotQueries;
    }
}
