// Stand-in for the host's API: the search sort a CQL field handler builds.
package com.atlassian.confluence.plugins.cql.spi.v2searchhelpers;

import com.atlassian.confluence.search.v2.SearchSort;
import com.atlassian.querylang.query.FieldOrder;
import com.atlassian.querylang.query.OrderDirection;

public class V2SearchSortWrapper implements FieldOrder {
    private final SearchSort sort;

    public V2SearchSortWrapper(SearchSort sort) {
        this.sort = sort;
    }

    public SearchSort getSort() {
        return sort;
    }

    public static SearchSort.Order convertOrder(OrderDirection direction) {
        return direction == OrderDirection.DESC ? SearchSort.Order.DESCENDING : SearchSort.Order.ASCENDING;
    }
}
