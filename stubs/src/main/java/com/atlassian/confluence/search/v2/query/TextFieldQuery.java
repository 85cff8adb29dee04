// Stand-in for the host's API: an analysed text match on an index field.
package com.atlassian.confluence.search.v2.query;

import com.atlassian.confluence.search.v2.BooleanOperator;
import com.atlassian.confluence.search.v2.SearchQuery;

public class TextFieldQuery implements SearchQuery {
    private final String fieldName;
    private final String text;
    private final BooleanOperator operator;

    public TextFieldQuery(String fieldName, String text, BooleanOperator operator) {
        this.fieldName = fieldName;
        this.text = text;
        this.operator = operator;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getText() {
        return text;
    }

    public BooleanOperator getOperator() {
        return operator;
    }
}
