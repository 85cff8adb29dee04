// Stand-in for the host's API: the hits of a search.
package com.atlassian.confluence.search.v2;

import java.util.List;

public class SearchResults {
    private final List<SearchResult> results;

    public SearchResults(List<SearchResult> results) {
        this.results = results;
    }

    public List<SearchResult> getAll() {
        return results;
    }
}
