package eps.focuspro.search.core;

import com.atlassian.confluence.search.v2.BooleanOperator;
import com.atlassian.confluence.search.v2.ContentSearch;
import com.atlassian.confluence.search.v2.ISearch;
import com.atlassian.confluence.search.v2.InvalidSearchException;
import com.atlassian.confluence.search.v2.SearchManager;
import com.atlassian.confluence.search.v2.SearchResult;
import com.atlassian.confluence.search.v2.SearchResults;
import com.atlassian.confluence.search.v2.SearchSort;
import com.atlassian.confluence.search.v2.query.MacroUsageQuery;
import com.atlassian.confluence.search.v2.query.WildcardTextFieldQuery;
import com.atlassian.confluence.search.v2.sort.ModifiedSort;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs Confluence content searches and always returns a list, never null.
 */
public class SearchResultProvider {

    private static final Logger log = LoggerFactory.getLogger(SearchResultProvider.class);

    private final SearchManager searchManager;

    public SearchResultProvider(SearchManager searchManager) {
        this.searchManager = searchManager;
    }

    /**
     * Fetches all SearchResults with the specified macroName Parameter
     * @param macroName The name of the macro e.g.: EDM
     * @return List of SearchResults that used the macro in the page
     */
    public List<SearchResult> searchMacroName(String macroName) {
        // Starting at offset 0 with a limit of 100,000,000 asks for all matches in one call. No
        // sort is set, so result order is whatever the search manager returns.
        ISearch iSearch = ContentSearch.builder().query(new MacroUsageQuery(macroName)).startOffset(0).limit(100000000).build();
        return doContentSearch(iSearch);
    }

    /**
     * This method fetches all SearchResults with the specified fieldName Parameter,
     * newest modified first
     *
     * @param fieldName Name of the field to search for
     * @return List of SearchResults that used the fieldName in the page
     */
    public List<SearchResult> searchFieldName(String fieldName) {
        // The "*" wildcard matches content that has any value in the field.
        ISearch iSearch = ContentSearch.builder()
                .query(new WildcardTextFieldQuery(fieldName, "*", BooleanOperator.AND))
                .sort(new ModifiedSort(SearchSort.Order.DESCENDING))
                .startOffset(0)
                .limit(100000000)
                .build();
        return doContentSearch(iSearch);
    }

    /**
     * An invalid search or a null SearchResults both give an immutable empty list. Callers must
     * not add to the returned list.
     */
    private List<SearchResult> doContentSearch(ISearch iSearch) {
        try {
            SearchResults searchResults = this.searchManager.search(iSearch);
            if (searchResults != null) {
                return searchResults.getAll();
            }
        } catch (InvalidSearchException e) {
            log.warn("Exception occurred getting SearchResults", e);
        }
        return Collections.emptyList();
    }

}
