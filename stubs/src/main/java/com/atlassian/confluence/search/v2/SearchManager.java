// Stand-in for the host's API: runs searches against the content index.
package com.atlassian.confluence.search.v2;

public interface SearchManager {
    SearchResults search(ISearch search) throws InvalidSearchException;
}
