// Stand-in for the host's API: a CQL field handler for equality (=, !=) and set (in, not in) clauses.
package com.atlassian.querylang.fields;

import com.atlassian.querylang.fields.expressiondata.EqualityExpressionData;
import com.atlassian.querylang.fields.expressiondata.SetExpressionData;

public interface EqualityFieldHandler<V, R> {
    R build(EqualityExpressionData data, V value);

    R build(SetExpressionData data, Iterable<V> values);
}
