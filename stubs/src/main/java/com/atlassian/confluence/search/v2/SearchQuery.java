// Stand-in for the host's API: a query of the content search index.
package com.atlassian.confluence.search.v2;

public interface SearchQuery {
}
