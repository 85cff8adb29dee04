/*
 * CQL field handler that turns text, equality and set expressions into Confluence search queries
 * over the dropdown index fields. The field name "EdmDropdown" targets the option field, and any
 * other name targets the status field. Equality and set values are Base64-encoded so they equal
 * the encoded, unanalysed values that FieldCreator stores. Text searches go unencoded to the same
 * field name plus the "Text" suffix. Equality values containing "&&" or " and " become an AND of
 * their parts, and values containing '+' are also tried with spaces instead. Results can be
 * ordered by page title.
 */
package eps.focuspro.cql;

import com.atlassian.confluence.plugins.cql.spi.v2searchhelpers.V2FieldHandlerHelper;
import com.atlassian.confluence.plugins.cql.spi.v2searchhelpers.V2SearchQueryWrapper;
import com.atlassian.confluence.plugins.cql.spi.v2searchhelpers.V2SearchSortWrapper;
import com.atlassian.confluence.search.v2.BooleanOperator;
import com.atlassian.confluence.search.v2.SearchQuery;
import com.atlassian.confluence.search.v2.query.BooleanQuery;
import com.atlassian.confluence.search.v2.query.TermQuery;
import com.atlassian.confluence.search.v2.query.TextFieldQuery;
import com.atlassian.confluence.search.v2.sort.TitleSort;
import com.atlassian.querylang.fields.BaseFieldHandler;
import com.atlassian.querylang.fields.EqualityFieldHandler;
import com.atlassian.querylang.fields.TextFieldHandler;
import com.atlassian.querylang.fields.expressiondata.BaseExpressionData;
import com.atlassian.querylang.fields.expressiondata.EqualityExpressionData;
import com.atlassian.querylang.fields.expressiondata.SetExpressionData;
import com.atlassian.querylang.fields.expressiondata.TextExpressionData;
import com.atlassian.querylang.query.FieldOrder;
import com.atlassian.querylang.query.OrderDirection;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class EdmFieldHandler extends BaseFieldHandler implements TextFieldHandler<V2SearchQueryWrapper>, EqualityFieldHandler<String, V2SearchQueryWrapper> {

    private static final String STATUS_FIELD_NAME = "EdmStatusOption";
    private static final String OPTION_FIELD_NAME = "EdmOption";

    /**
     * The two AND separators and the '+' replacement used when building equality queries.
     */
    public static final String AND_OPERATOR = "&&";
    public static final String AND_OPERATOR2 = " and ";
    public static final String PLUS = "+";
    public static final String WHITESPACE = " ";

    public EdmFieldHandler() {
        // The handler is registered under the status field name.
        super(STATUS_FIELD_NAME, true);
    }

    public FieldOrder buildOrder(OrderDirection orderDirection) {
        // Results are sorted by page title.
        var order = new TitleSort(V2SearchSortWrapper.convertOrder(orderDirection));
        return new V2SearchSortWrapper(order);
    }

    @Override
    public V2SearchQueryWrapper build(SetExpressionData setExpressionData, Iterable<String> terms) {
        // Only IN and NOT_IN are accepted for set expressions.
        final var supportedOps = new HashSet<>(Arrays.asList(SetExpressionData.Operator.IN, SetExpressionData.Operator.NOT_IN));

        validateSupportedOp(setExpressionData.getOperator(), supportedOps);

        // Each term becomes one encoded term query. Set terms are not split on the AND separators
        // and get no '+' variant.
        final var query = V2FieldHandlerHelper.joinSingleValueSearchQueries(terms, (term) -> createEqualityQuery(term, setExpressionData));
        return V2FieldHandlerHelper.wrapV2Search(query, setExpressionData);
    }

    @Override
    public V2SearchQueryWrapper build(TextExpressionData expressionData, String value) {
        final var supportedOps = new HashSet<>(Arrays.asList(TextExpressionData.Operator.CONTAINS, TextExpressionData.Operator.NOT_CONTAINS));
        validateSupportedOp(expressionData.getOperator(), supportedOps);
        // Unlike equality queries, the text query uses the raw value without Base64 encoding, on
        // the field that holds the plain option text (see FieldCreator).
        String indexName = expressionData.getFieldName().equals("EdmDropdown") ? OPTION_FIELD_NAME : STATUS_FIELD_NAME;

        // The words of the value are combined with AND against the analysed text field. For
        // example, the option field becomes "EdmOptionText".
        SearchQuery textFieldQuery = new TextFieldQuery(
                indexName + EdmMacroExtractor.INDEXABLE_PROPERTY_TEXT_SUFFIX,
                value,
                BooleanOperator.AND);

        return V2FieldHandlerHelper.wrapV2Search(textFieldQuery, expressionData);
    }

    @Override
    public V2SearchQueryWrapper build(EqualityExpressionData expressionData, String value) {

        final var supportedOps = new HashSet<>(Arrays.asList(EqualityExpressionData.Operator.EQUALS, EqualityExpressionData.Operator.NOT_EQUALS));

        validateSupportedOp(expressionData.getOperator(), supportedOps);

        // Choosing the AND form happens before the '+' handling, so the '+' variant below is split
        // the same way.
        SearchQuery query = getSearchQuery(value, expressionData);

        // A value containing '+' is also searched with the '+' replaced by whitespace.
        if (value.contains(PLUS)) {
            // Example: "In+Progress" becomes an OR of the encoded term "In+Progress" and the
            // encoded term "In Progress". The query built above is one side of the OR.
            query = createOrQueryWithoutPlus(expressionData, value, query);
        }
        return V2FieldHandlerHelper.wrapV2Search(query, expressionData);
    }

    /**
     * Creates an AND query of the parts if the value contains '&&' or ' and ', otherwise a single term query.
     *
     * @param value
     * @param expressionData
     * @return the term query or the AND query
     */
    private SearchQuery getSearchQuery(String value, EqualityExpressionData expressionData) {
        // Either separator anywhere in the value switches to the AND form. A value with neither
        // becomes one encoded term query.
        return !value.contains(AND_OPERATOR) && !value.contains(AND_OPERATOR2) ? createEqualityQuery(value, expressionData) : getAndQuery(value, expressionData);
    }

    private TermQuery createEqualityQuery(String value, BaseExpressionData expressionData) {
        // The comparison is exact and case-sensitive. For example, "edmdropdown" would select the
        // status field.
        String indexName = expressionData.getFieldName().equals("EdmDropdown") ? OPTION_FIELD_NAME : STATUS_FIELD_NAME;
        return new TermQuery(
                indexName,
                FormatUtils.encodeToBase64(value));
    }

    private SearchQuery getAndQuery(String value, BaseExpressionData expressionData) {
        // "&&" wins when both separators occur, and any " and " inside the resulting parts is then
        // encoded as text. Parts are not trimmed: "A && B" yields "A " and " B", each encoded with
        // its space. split also drops trailing empty parts, so "A&&" yields only "A".
        var values = Arrays.asList(value.split(value.contains(AND_OPERATOR) ? AND_OPERATOR : AND_OPERATOR2));
        Set<SearchQuery> immutableQuerySet = values.stream().map(nestedValue -> createEqualityQuery(nestedValue, expressionData)).collect(Collectors.toUnmodifiableSet());
        return BooleanQuery.composeAndQuery(immutableQuerySet);
    }

    private SearchQuery createOrQueryWithoutPlus(EqualityExpressionData expressionData, String value, SearchQuery query) {
        // Every '+' is replaced. The new value goes through getSearchQuery again, so the AND
        // separators still split it.
        String valueWithoutPlus = value.replace(PLUS, WHITESPACE);
        var queryWithoutPlus = getSearchQuery(valueWithoutPlus, expressionData);
        var immutableQuerySet = Set.of(query, queryWithoutPlus).stream().collect(Collectors.toUnmodifiableSet());
        return BooleanQuery.composeOrQuery(immutableQuerySet);
    }

}
