// Stand-in for the host's API: a content search request, made with its builder.
package com.atlassian.confluence.search.v2;

public class ContentSearch implements ISearch {
    private final SearchQuery query;
    private final SearchSort sort;
    private final int startOffset;
    private final int limit;

    private ContentSearch(SearchQuery query, SearchSort sort, int startOffset, int limit) {
        this.query = query;
        this.sort = sort;
        this.startOffset = startOffset;
        this.limit = limit;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public SearchQuery getQuery() {
        return query;
    }

    @Override
    public SearchSort getSort() {
        return sort;
    }

    @Override
    public int getStartOffset() {
        return startOffset;
    }

    @Override
    public int getLimit() {
        return limit;
    }

    public static class Builder {
        private SearchQuery query;
        private SearchSort sort;
        private int startOffset;
        private int limit = Integer.MAX_VALUE;

        public Builder query(SearchQuery query) {
            this.query = query;
            return this;
        }

        public Builder sort(SearchSort sort) {
            this.sort = sort;
            return this;
        }

        public Builder startOffset(int startOffset) {
            this.startOffset = startOffset;
            return this;
        }

        public Builder limit(int limit) {
            this.limit = limit;
            return this;
        }

        public ContentSearch build() {
            return new ContentSearch(query, sort, startOffset, limit);
        }
    }
}
