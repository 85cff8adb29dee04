// Stand-in for the host's API: a wildcard match on an index field ("*" matches any value).
package com.atlassian.confluence.search.v2.query;

import com.atlassian.confluence.search.v2.BooleanOperator;
import com.atlassian.confluence.search.v2.SearchQuery;

public class WildcardTextFieldQuery implements SearchQuery {
    private final String fieldName;
    private final String pattern;
    private final BooleanOperator operator;

    public WildcardTextFieldQuery(String fieldName, String pattern, BooleanOperator operator) {
        this.fieldName = fieldName;
        this.pattern = pattern;
        this.operator = operator;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getPattern() {
        return pattern;
    }

    public BooleanOperator getOperator() {
        return operator;
    }
}
