// Stand-in for the host's API: a search request.
package com.atlassian.confluence.search.v2;

public interface ISearch {
    SearchQuery getQuery();

    /** May be null: no sort given. */
    SearchSort getSort();

    int getStartOffset();

    int getLimit();
}
