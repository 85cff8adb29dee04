// Stand-in for the host's API: sorts by last modification date.
package com.atlassian.confluence.search.v2.sort;

import com.atlassian.confluence.search.v2.SearchSort;

public class ModifiedSort implements SearchSort {
    private final Order order;

    public ModifiedSort(Order order) {
        this.order = order;
    }

    public Order getOrder() {
        return order;
    }
}
