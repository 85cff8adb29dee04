/*
 * Finds Confluence pages by macro usage, by the presence of an indexed field, or by an exact
 * EdmSetId value, with SearchResultProvider running the index query. Results come out in two
 * shapes: deduplicated Page lists, resolved through PageConverter by space key and title, or a
 * mapping from space key to a set of titles, of the kind MappingExecuter takes. Set-id lookups
 * fetch every result that has an EdmSetId field and then filter them in memory with
 * FieldValueProvider.
 */
package eps.focuspro.search;

import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.search.v2.SearchResult;

import eps.focuspro.search.core.FieldValueProvider;
import eps.focuspro.search.core.PageConverter;
import eps.focuspro.search.core.SearchResultProvider;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PageSearcher {

    private final SearchResultProvider searchResultProvider;

    private static final Logger log = LoggerFactory.getLogger(PageSearcher.class);

    private final FieldValueProvider fieldValueProvider;

    private final PageConverter pageConverter;

    private final PageManager pageManager;

    public PageSearcher(SearchResultProvider searchResultProvider, PageManager pageManager, FieldValueProvider fieldValueProvider,
            PageConverter pageConverter) {
        this.searchResultProvider = searchResultProvider;
        this.fieldValueProvider = fieldValueProvider;
        this.pageConverter = pageConverter;
        this.pageManager = pageManager;
    }

    /**
     * Results for all macro names are pooled before conversion, so a page that uses two of the
     * macros still appears once.
     */
    public List<Page> getPagesForMacroName(String... macroNames) {
        List<SearchResult> searchResults = new ArrayList<>();
        for (String macroName : macroNames) {
            searchResults.addAll(this.searchResultProvider.searchMacroName(macroName));
        }
        return convertSearchResults(searchResults);
    }

    /**
     * One map is filled across all macro names, and a title found under several names collapses
     * into its space's HashSet. Passing no names gives an empty map.
     */
    public Map<String, Set<String>> getPagesMappingForMacroName(String... macroNames) {
        Map<String, Set<String>> map = new HashMap<>();
        for (String macroName : macroNames) {
            List<SearchResult> searchResults = this.searchResultProvider.searchMacroName(macroName);
            addSearchResultsToMap(searchResults, map);
        }
        return map;
    }

    /**
     * Each set id runs its own full EdmSetId search and filter, so n ids mean n index queries.
     */
    public Map<String, Set<String>> getPagesMappingForSetIds(Set<String> setIds) {
        Map<String, Set<String>> map = new HashMap<>();
        for (String setId : setIds) {
            List<SearchResult> searchResults = getSearchResultsForFieldValueMapping(setId);
            addSearchResultsToMap(searchResults, map);
        }
        return map;
    }

    /**
     * Counts matching search results before any page lookup or deduplication, so it can differ
     * from the size of getPagesForSetId.
     */
    public int getSearchResultCountForSetId(String setId) {
        return getSearchResultsForFieldValueMapping(setId).size();
    }

    public List<Page> getPagesForFieldName(String... fieldNames) {
        List<SearchResult> searchResults = new ArrayList<>();
        for (String fieldName : fieldNames) {
            searchResults.addAll(searchResultProvider.searchFieldName(fieldName));
        }
        return convertSearchResults(searchResults);
    }

    public List<Page> getPagesForSetId(String setId) {
        List<SearchResult> filtered = getSearchResultsForFieldValueMapping(setId);
        return convertSearchResults(filtered);
    }

    /**
     * Results with a blank title or space key are dropped. Otherwise the title joins its space's
     * set, and that set is created the first time the space appears.
     */
    private void addSearchResultsToMap(List<SearchResult> searchResults, Map<String, Set<String>> map) {
        for (SearchResult searchResult : searchResults) {
            String spaceKey = searchResult.getSpaceKey();
            String title = searchResult.getDisplayTitle();
            if (StringUtils.isNotBlank(title) && StringUtils.isNotBlank(spaceKey)) {
                Set<String> pageTitles = map.get(spaceKey);
                if (pageTitles != null) {
                    pageTitles.add(title);
                } else {
                    pageTitles = new HashSet<>();
                    pageTitles.add(title);
                    map.put(spaceKey, pageTitles);
                }
            }
        }
    }

    /**
     * Fetches all SearchResults with an EdmSetId
     * then filters the filed by set id
     * @param fieldValue Must match exactly
     * @return List of SearchResults that used the identifier in the EDM
     */
    private List<SearchResult> getSearchResultsForFieldValueMapping(String fieldValue) {
        List<SearchResult> searchResults = searchResultProvider.searchFieldName("EdmSetId");
        List<SearchResult> filtered = new ArrayList<>();
        for (SearchResult searchResult : searchResults) {
            if (this.fieldValueProvider.doesSearchResultContainFieldValue(searchResult, fieldValue, "EdmSetId")) {
                filtered.add(searchResult);
            }
        }
        return filtered;
    }

    /**
     * The TreeSet orders by page id, so among pages with equal ids only the first one seen is
     * kept. The returned list is sorted by ascending id, not by search order.
     */
    private List<Page> makePagesUnique(List<Page> pages) {
        return pages.stream().collect(Collectors.collectingAndThen(Collectors.toCollection(() -> new TreeSet<>(Comparator.comparingLong(Page::getId))), ArrayList::new));
    }

    /**
     * Results whose page cannot be resolved come back as null and are skipped before
     * deduplication.
     */
    private List<Page> convertSearchResults(List<SearchResult> searchResults) {
        List<Page> pages = new ArrayList<>();
        for (SearchResult searchResult : searchResults) {
            Page page = this.pageConverter.convertToPage(searchResult);
            if (page != null) {
                pages.add(page);
            }
        }
        return makePagesUnique(pages);
    }

}
