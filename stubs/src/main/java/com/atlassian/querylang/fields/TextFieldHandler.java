// Stand-in for the host's API: a CQL field handler for text clauses (~, !~).
package com.atlassian.querylang.fields;

import com.atlassian.querylang.fields.expressiondata.TextExpressionData;

public interface TextFieldHandler<R> {
    R build(TextExpressionData data, String value);
}
