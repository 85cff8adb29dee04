/*
 * Reads the stored values of a named field from a search result and checks them for an exact value
 * match.
 */
package eps.focuspro.search.core;

import com.atlassian.confluence.search.v2.SearchResult;

import java.util.HashSet;
import java.util.Set;

public class FieldValueProvider {

    /**
     * A missing field (null) yields an empty set, so callers can iterate over the result without
     * checks.
     */
    public Set<String> getUsedFieldValues(SearchResult searchResult, String fieldName) {
        Set<String> fieldValues = new HashSet<>();
        Set<String> storedValues = searchResult.getFieldValues(fieldName);
        if (storedValues != null) {
            fieldValues.addAll(storedValues);
        }
        return fieldValues;
    }

    public boolean doesSearchResultContainFieldValue(SearchResult searchResult, String fieldValue, String fieldName) {
        Set<String> allFieldValues = getUsedFieldValues(searchResult, fieldName);
        boolean contains = false;
        for (String val : allFieldValues) {
            // Only the stored value is trimmed: a stored " 42 " matches "42", but the comparison
            // is case-sensitive and an argument with surrounding spaces never matches.
            if (fieldValue.equals(val.trim())) {
                contains = true;
                break;
            }
        }
        return contains;
    }

}
