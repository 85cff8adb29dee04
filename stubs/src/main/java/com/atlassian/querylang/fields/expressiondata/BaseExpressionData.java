// Stand-in for the host's API: the parsed data of one CQL clause.
package com.atlassian.querylang.fields.expressiondata;

public interface BaseExpressionData {
    String getFieldName();
}
