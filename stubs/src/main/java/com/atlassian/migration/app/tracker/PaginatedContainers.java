// Stand-in for the host's API: the containers of a migration, page by page.
package com.atlassian.migration.app.tracker;

import java.util.List;

public class PaginatedContainers {
    private final List<? extends List<?>> pages;
    private int current = -1;

    public PaginatedContainers(List<? extends List<?>> pages) {
        this.pages = pages;
    }

    /** Moves to the next page; false when there is none. */
    public boolean next() {
        if (current < pages.size()) {
            current++;
        }
        return current < pages.size();
    }

    /** The containers of the current page (empty before the first next() and after the last). */
    public List<?> getContainers() {
        return current >= 0 && current < pages.size() ? pages.get(current) : List.of();
    }
}
