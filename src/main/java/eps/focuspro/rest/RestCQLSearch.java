/*
 * Serves autocomplete data for the CQL dropdown filters over REST: the pages that use a dropdown
 * set, option values suggested for a typed query, and a reindex trigger for a set id. Every
 * endpoint hands its work to resourcesRunner together with a context from ResourceContextBuilder,
 * and serializes its result with Gson. Suggestions start with searchResultProvider, which yields
 * the indexed values of the EdmStatusOption or EdmOption field. The values are then
 * base64-decoded, filtered in a way chosen by the shape of the query, and wrapped as Option pairs
 * inside a DropDownSearchTerm.
 */
package eps.focuspro.rest;

import com.atlassian.confluence.api.service.accessmode.ReadOnlyAccessAllowed;
import com.atlassian.confluence.api.service.accessmode.ReadOnlyAccessBlocked;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.search.v2.SearchResult;
import com.atlassian.plugins.rest.api.security.annotation.AnonymousSiteAccess;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.Gson;

import eps.focuspro.cql.FormatUtils;
import eps.focuspro.rest.dtos.DropdownSetId;
import eps.focuspro.rest.edmindexing.EdmReIndexer;
import eps.focuspro.rest.helper.ResourceContextBuilder;
import eps.focuspro.rest.helper.ResourcesRunner;
import eps.focuspro.search.PageSearcher;
import eps.focuspro.search.core.SearchResultProvider;

import jakarta.inject.Inject;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;

/**
 * rest class to query data set tags used in the cql.
 * These rest calls are needed to get autocomplete suggestions.
 */
@Path("/cql")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.TEXT_HTML)
public class RestCQLSearch {

    private final EdmReIndexer reindexer;
    private final SearchResultProvider searchResultProvider;
    private final PageSearcher pageSearcher;
    private final ResourcesRunner resourcesRunner;

    @Inject
    public RestCQLSearch(
            EdmReIndexer reindexer,
            SearchResultProvider searchResultProvider,
            PageSearcher pageSearcher,
            ResourcesRunner resourcesRunner) {
        this.reindexer = reindexer;
        this.searchResultProvider = searchResultProvider;
        this.pageSearcher = pageSearcher;
        this.resourcesRunner = resourcesRunner;
    }

    @AnonymousSiteAccess
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @ReadOnlyAccessAllowed
    @Path("/search/allUsedDropdownSets/")
    public Response getPagesOfDropdownSet(DropdownSetId input) {
        // Pages come back as a JSON array of objects with title and url keys, in the order
        // pageSearcher returns them. The set id is trimmed first, so whitespace around it in the
        // request does not change the lookup.
        return resourcesRunner.run(() -> {
            String setId = input.setId.trim();
            List<Map<String, String>> searchResultMap = getPageTitlesOfDropdownSet(setId);
            return Response.ok(new Gson().toJson(searchResultMap), MediaType.APPLICATION_JSON_TYPE).build();
        }, new ResourceContextBuilder().build());
    }

    @AnonymousSiteAccess
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/search/getPagesOfSet/")
    @ReadOnlyAccessBlocked
    public Response getAutoFillStatus(@QueryParam("query") String query) {
        return resourcesRunner.run(() -> {
            // Status lozenge values are indexed under EdmStatusOption and go through the same
            // suggestion logic as the text dropdown endpoint.
            DropDownSearchTerm statusOptionSearchTerm = getSearchTermsForEdmFilter(query, "EdmStatusOption");
            return Response.ok(new Gson().toJson(statusOptionSearchTerm), MediaType.APPLICATION_JSON_TYPE).build();
        }, new ResourceContextBuilder().build());
    }

    @AnonymousSiteAccess
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/search/set-id/reindex/")
    @ReadOnlyAccessBlocked
    public Response reindexMacrosFromSetId(@QueryParam("query") String query) {
        // Unlike the read endpoints here, the reindex runs under a context built
        // withGlobalAdminRights. The response body is a fixed string and does not report anything
        // about the reindex.
        return resourcesRunner.run(() -> {
            reindexer.reIndexSetIds(query);
            return Response.ok("hello", MediaType.APPLICATION_JSON_TYPE).build();
        }, new ResourceContextBuilder().withGlobalAdminRights().build());
    }
    @AnonymousSiteAccess
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/search/allUsedDropdowns/")
    @ReadOnlyAccessBlocked
    public Response getAutoFillDropdown(@QueryParam("query") String query) {
        return resourcesRunner.run(() -> {
            // Text dropdown values are read from the EdmOption index field.
            DropDownSearchTerm dropDownSearchTerm = getSearchTermsForEdmFilter(query, "EdmOption");
            return Response.ok(new Gson().toJson(dropDownSearchTerm), MediaType.APPLICATION_JSON_TYPE).build();
        }, new ResourceContextBuilder().build());
    }

    /**
     * Structure for returning a query and its result for the select2 autocomplete.
     */
    private class DropDownSearchTerm {
        /**
         * Gson reads these by field name, so the JSON carries searchResults and suggestedResults
         * keys; addListOfOptions appends to searchResults in call order.
         */
        @JsonProperty
        List<Option> searchResults = new ArrayList<>();
        @JsonProperty
        List suggestedResults = new ArrayList<>();

        public void addListOfOptions(List<Option> options) {
            searchResults.addAll(options);
        }
    }

    /**
     * Tuple for a single search result in the autocomplete select2.
     * Formatted for select2 response objects.
     */
    private class Option {

        /**
         * For every option built here, id and text hold the same complete string, such as a
         * decoded value or an earlier query part followed by a decoded value.
         */
        @JsonProperty
        private String id;

        @JsonProperty
        private String text;

        private Option(String id, String text) {
            this.id = id;
            this.text = text;
        }
    }

    /**
     * Turns each page pageSearcher finds for the set id into a title/url map; if the search finds
     * nothing, the list is empty.
     */
    private List<Map<String, String>> getPageTitlesOfDropdownSet(String setId) {
        List<Map<String, String>> titlesList = new ArrayList<>();
        List<Page> list = pageSearcher.getPagesForSetId(setId);
        for (Page page : list) {
            titlesList.add(getMapOfPage(page));
        }
        return titlesList;
    }

    private Map<String, String> getMapOfPage(Page page) {
        Map<String, String> searchMap = new HashMap<>();
        searchMap.put("title", page.getDisplayTitle());
        searchMap.put("url", page.getUrlPath());
        return searchMap;
    }

    /**
     * Picks one of three filters by the query's shape. For example, "a" lists every value; "x&&do"
     * keeps values containing do and prefixes them with x&&; "do" matches values whose text after
     * " :" contains do, ignoring case. Every indexed value is loaded before filtering, and the
     * query must not be null because its length is read directly.
     */
    private DropDownSearchTerm getSearchTermsForEdmFilter(
            String query, String indexableProperty) {
        DropDownSearchTerm dropDownSearchTerm = new DropDownSearchTerm();
        Set<String> fieldValues = getUsedFieldValuesBySearch(indexableProperty);
        if (query.length() <= 1) {
            dropDownSearchTerm.addListOfOptions(
                    getAllFieldValuesPLUSOldQuery(fieldValues, ""));
        } else if (query.contains("&&")) {
            dropDownSearchTerm.addListOfOptions(
                    getAllOptionsContainingQueryMergedToOldQuery(fieldValues, query));
        } else {
            dropDownSearchTerm.addListOfOptions(
                    getAllFieldValuesContainingQuery(fieldValues, query));
        }
        return dropDownSearchTerm;
    }

    /**
     * Builds the union of the field's values over all search results and skips results where the
     * field's set is null. The HashSet drops values repeated across pages and keeps no defined
     * order.
     */
    private Set<String> getUsedFieldValuesBySearch(String fieldName) {
        Set<String> fieldValues = new HashSet<>();
        List<SearchResult> list = searchResultProvider.searchFieldName(fieldName);
        for (SearchResult searchResult : list) {
            Set<String> fields = searchResult.getFieldValues(fieldName);
            if (fields != null) {
                fieldValues.addAll(fields);
            }
        }
        return fieldValues;
    }

    /**
     * Decodes each base64 value and puts oldQuery in front of it when oldQuery is not empty. So
     * with "x&&" and a value decoding to Open, the option is x&&Open; with "" the decoded value
     * stands alone.
     */
    private List<Option> getAllFieldValuesPLUSOldQuery(Set<String> fieldValues, final String oldQuery) {
        List<Option> optionList = new ArrayList<>();
        for (String fieldValue :fieldValues) {
            final StringJoiner stringJoiner = new StringJoiner("");
            if (!oldQuery.isEmpty()) {
                stringJoiner.add(oldQuery);
            }
            stringJoiner.add(FormatUtils.decodeFromBase64(fieldValue));
            optionList.add(getSelect2ResponseOptionFromFieldValue(stringJoiner.toString()));
        }
        return optionList;
    }

    private List<Option> getAllOptionsContainingQueryMergedToOldQuery(Set<String> fieldValues, String query) {
        final List<Option> optionList = new ArrayList<>();
        String oldQuery;
        String newQuery = "";
        // Splits at the last ampersand: everything up to and including it is the earlier part, and
        // the rest is the term being typed. For "a&&b" the index is 2, giving oldQuery "a&&" and
        // newQuery "b".
        final int lastIndexOfAND = query.lastIndexOf("&");
        oldQuery = query;
        if (query.length() > lastIndexOfAND - 1) {
            oldQuery = query.substring(0, lastIndexOfAND + 1);
            newQuery = query.substring(lastIndexOfAND + 1);
        }
        // A query that ends in an ampersand leaves newQuery empty, so every value is offered,
        // appended to the whole query.
        if (!newQuery.isEmpty()) {
            optionList.addAll(
                    generateListOfAllMapsIncludingANDPlusNewQuery(
                            fieldValues,
                            newQuery,
                            oldQuery));
            } else {
            optionList.addAll(
                    getAllFieldValuesPLUSOldQuery(fieldValues, oldQuery));
        }
        return optionList;
    }

    /**
     * Unlike the plain search, this match is case-sensitive and checks the whole decoded value,
     * not only the text after " :".
     */
    private List<Option> generateListOfAllMapsIncludingANDPlusNewQuery(
            Set<String> fieldValues,
            String newQuery,
            String oldQuery) {
        List<Option> options = new ArrayList<>();
        for (String fieldValue: fieldValues) {
            final String decodedValue = FormatUtils.decodeFromBase64(fieldValue);
            if (decodedValue.contains(newQuery)) {
                final StringJoiner stringJoiner = new StringJoiner("");
                stringJoiner.add(oldQuery);
                stringJoiner.add(decodedValue);
                options.add(getSelect2ResponseOptionFromFieldValue(stringJoiner.toString()));
            }
        }
        return options;
    }

    private List<Option> getAllFieldValuesContainingQuery(Set<String> fieldValues, String query) {
        List<Option> options = new ArrayList<>();
        // Both the query and the target below are lower-cased with Locale.ROOT, so matching
        // ignores case the same way on any server locale. A query of only spaces trims to empty
        // and then matches every value.
        String q = query.trim().toLowerCase(Locale.ROOT);

        for (String fieldValue : fieldValues) {
            String decoded = FormatUtils.decodeFromBase64(fieldValue);

            String searchTarget = decoded;
            // When something follows the first " :", only that tail is searched. For "Status
            // :Done" the index is 6 and the target is "Done", so "sta" finds nothing while "do"
            // matches. Without the separator, or with nothing after it, the whole value is
            // searched.
            int idx = decoded.indexOf(" :");
            if (idx >= 0 && idx + 2 < decoded.length()) {
                searchTarget = decoded.substring(idx + 2);
            }

            if (searchTarget.toLowerCase(Locale.ROOT).contains(q)) {
                // Keep select2 "text" as the decoded field
                options.add(new Option(decoded, decoded));
            }
        }
        return options;
    }

    private Option getSelect2ResponseOptionFromFieldValue(String fieldValue) {
        return new Option(fieldValue, fieldValue);
    }
}
