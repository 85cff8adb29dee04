// Stand-in for the host's API: matches an exact value of an index field.
package com.atlassian.confluence.search.v2.query;

import com.atlassian.confluence.search.v2.SearchQuery;

public class TermQuery implements SearchQuery {
    private final String fieldName;
    private final String value;

    public TermQuery(String fieldName, String value) {
        this.fieldName = fieldName;
        this.value = value;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getValue() {
        return value;
    }
}
