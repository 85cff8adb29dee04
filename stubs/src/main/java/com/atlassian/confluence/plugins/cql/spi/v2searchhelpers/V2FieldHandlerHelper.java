// Stand-in for the host's API: helpers that turn CQL field clauses into search queries.
package com.atlassian.confluence.plugins.cql.spi.v2searchhelpers;

import com.atlassian.confluence.search.v2.SearchQuery;
import com.atlassian.confluence.search.v2.query.BooleanQuery;
import com.atlassian.querylang.fields.expressiondata.BaseExpressionData;
import com.atlassian.querylang.fields.expressiondata.EqualityExpressionData;
import com.atlassian.querylang.fields.expressiondata.SetExpressionData;
import com.atlassian.querylang.fields.expressiondata.TextExpressionData;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Function;

public final class V2FieldHandlerHelper {
    private V2FieldHandlerHelper() {
    }

    /** The OR of f(term) over all terms; a single term gives its query alone. */
    public static SearchQuery joinSingleValueSearchQueries(Iterable<String> terms, Function<String, ? extends SearchQuery> f) {
        Set<SearchQuery> queries = new LinkedHashSet<>();
        for (String term : terms) {
            queries.add(f.apply(term));
        }
        return queries.size() == 1 ? queries.iterator().next() : BooleanQuery.composeOrQuery(queries);
    }

    /** Wraps the query; it is negated for NOT_IN, NOT_EQUALS and NOT_CONTAINS. */
    public static V2SearchQueryWrapper wrapV2Search(SearchQuery query, BaseExpressionData data) {
        boolean negated = (data instanceof SetExpressionData s && s.getOperator() == SetExpressionData.Operator.NOT_IN)
                || (data instanceof EqualityExpressionData e && e.getOperator() == EqualityExpressionData.Operator.NOT_EQUALS)
                || (data instanceof TextExpressionData t && t.getOperator() == TextExpressionData.Operator.NOT_CONTAINS);
        return new V2SearchQueryWrapper(query, negated);
    }
}
