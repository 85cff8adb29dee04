// Stand-in for the host's API: sorts by title.
package com.atlassian.confluence.search.v2.sort;

import com.atlassian.confluence.search.v2.SearchSort;

public class TitleSort implements SearchSort {
    private final Order order;

    public TitleSort(Order order) {
        this.order = order;
    }

    public Order getOrder() {
        return order;
    }
}
