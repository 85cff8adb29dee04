// Stand-in host service: an in-memory content search index (SearchManager, ConfluenceIndexer) filled by the plugin's extractor2 modules.
package com.atlassian.host;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.plugins.index.api.Extractor2;
import com.atlassian.confluence.plugins.index.api.FieldDescriptor;
import com.atlassian.confluence.search.ConfluenceIndexer;
import com.atlassian.confluence.search.v2.ISearch;
import com.atlassian.confluence.search.v2.InvalidSearchException;
import com.atlassian.confluence.search.v2.SearchManager;
import com.atlassian.confluence.search.v2.SearchQuery;
import com.atlassian.confluence.search.v2.SearchResult;
import com.atlassian.confluence.search.v2.SearchResults;
import com.atlassian.confluence.search.v2.SearchSort;
import com.atlassian.confluence.search.v2.query.BooleanQuery;
import com.atlassian.confluence.search.v2.query.MacroUsageQuery;
import com.atlassian.confluence.search.v2.query.TermQuery;
import com.atlassian.confluence.search.v2.query.TextFieldQuery;
import com.atlassian.confluence.search.v2.query.WildcardTextFieldQuery;
import com.atlassian.confluence.search.v2.sort.ModifiedSort;
import com.atlassian.confluence.search.v2.sort.TitleSort;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;

/**
 * One entry per current page: its space, title, modification date, the names of all macros in its
 * body (nested ones too), the fields every extractor gives and the text the extractors add to the
 * page's content field. A field keeps its stored values (Store.YES) and its terms: an analysed
 * value gives its lower-case words, any other value itself. Queries match terms.
 */
public class MemorySearchIndex implements SearchManager, ConfluenceIndexer {

    /** The field that holds the extracted text. */
    public static final String CONTENT_FIELD = "content";

    private static final Pattern TOKEN_SEPARATOR = Pattern.compile("[^\\p{L}\\p{N}]+");

    private final PageManager pageManager;
    private final Map<Long, Hit> entries = new TreeMap<>();
    private volatile List<Extractor2> extractors = List.of();

    public MemorySearchIndex(PageManager pageManager) {
        this.pageManager = pageManager;
    }

    /** The plugin's extractor2 modules. */
    public void setExtractors(List<Extractor2> extractors) {
        this.extractors = List.copyOf(extractors);
    }

    public void indexAll(Collection<? extends ContentEntityObject> contents) {
        contents.forEach(this::reIndex);
    }

    /** The current version of an indexed page, or null when it is gone. */
    public Page currentPage(long pageId) {
        return pageManager.getPage(pageId);
    }

    /** Recomputes the entry of the page's current version; drafts and old versions are not indexed. */
    @Override
    public void reIndex(ContentEntityObject content) {
        if (!(content instanceof Page) || content.isDraft() || !content.isCurrent()) {
            return;
        }
        Page page = pageManager.getPage(content.getId());
        if (page == null) {
            synchronized (this) {
                entries.remove(content.getId());
            }
            return;
        }
        Map<String, Set<String>> fields = new LinkedHashMap<>();
        Map<String, Set<String>> terms = new LinkedHashMap<>();
        StringBuilder text = new StringBuilder();
        for (Extractor2 extractor : extractors) {
            for (FieldDescriptor field : extractor.extractFields(page)) {
                if (field.getStore() == FieldDescriptor.Store.YES) {
                    fields.computeIfAbsent(field.getName(), n -> new LinkedHashSet<>()).add(field.getValue());
                }
                terms.computeIfAbsent(field.getName(), n -> new LinkedHashSet<>()).addAll(
                        field.getIndex() == FieldDescriptor.Index.ANALYZED ? tokens(field.getValue()) : Set.of(field.getValue()));
            }
            text.append(extractor.extractText(page));
        }
        if (!text.isEmpty()) {
            fields.computeIfAbsent(CONTENT_FIELD, n -> new LinkedHashSet<>()).add(text.toString());
            terms.computeIfAbsent(CONTENT_FIELD, n -> new LinkedHashSet<>()).addAll(tokens(text.toString()));
        }
        Hit hit = new Hit(page.getId(), page.getSpaceKey(), page.getDisplayTitle(), page.getLastModificationDate(),
                macroNames(page.getBodyAsString()), fields, terms);
        synchronized (this) {
            entries.put(page.getId(), hit);
        }
    }

    @Override
    public SearchResults search(ISearch search) throws InvalidSearchException {
        List<Hit> all;
        synchronized (this) {
            all = new ArrayList<>(entries.values());
        }
        List<Hit> hits = new ArrayList<>();
        for (Hit hit : all) {
            if (matches(search.getQuery(), hit)) {
                hits.add(hit);
            }
        }
        Comparator<Hit> order = comparator(search.getSort());
        if (order != null) {
            hits.sort(order);
        }
        int from = Math.min(Math.max(search.getStartOffset(), 0), hits.size());
        int to = (int) Math.min((long) from + Math.max(search.getLimit(), 0), hits.size());
        return new SearchResults(new ArrayList<>(hits.subList(from, to)));
    }

    private boolean matches(SearchQuery query, Hit hit) throws InvalidSearchException {
        if (query instanceof MacroUsageQuery q) {
            return hit.macroNames.contains(q.getMacroName());
        }
        if (query instanceof TermQuery q) {
            return hit.terms(q.getFieldName()).contains(q.getValue());
        }
        if (query instanceof TextFieldQuery q) {
            Set<String> wanted = tokens(q.getText());
            return !wanted.isEmpty() && hit.terms(q.getFieldName()).containsAll(wanted);
        }
        if (query instanceof WildcardTextFieldQuery q) {
            Pattern pattern = globPattern(q.getPattern());
            return hit.terms(q.getFieldName()).stream().anyMatch(v -> pattern.matcher(v).matches());
        }
        if (query instanceof BooleanQuery q) {
            for (SearchQuery must : q.getMustQueries()) {
                if (!matches(must, hit)) {
                    return false;
                }
            }
            for (SearchQuery mustNot : q.getMustNotQueries()) {
                if (matches(mustNot, hit)) {
                    return false;
                }
            }
            if (q.getShouldQueries().isEmpty()) {
                return true;
            }
            for (SearchQuery should : q.getShouldQueries()) {
                if (matches(should, hit)) {
                    return true;
                }
            }
            return false;
        }
        // Only macro-usage, term, text-field, wildcard and boolean queries are answered; any other
        // query type ends in InvalidSearchException, whereas Confluence's search accepts many more
        // query types.
        throw new InvalidSearchException("Unsupported query: " + (query == null ? "none" : query.getClass().getName()));
    }

    private static Comparator<Hit> comparator(SearchSort sort) throws InvalidSearchException {
        if (sort == null) {
            return null;
        }
        Comparator<Hit> ascending;
        SearchSort.Order order;
        if (sort instanceof ModifiedSort s) {
            ascending = Comparator.comparing((Hit h) -> h.modified, Comparator.nullsFirst(Comparator.naturalOrder()))
                    .thenComparingLong(h -> h.id);
            order = s.getOrder();
        } else if (sort instanceof TitleSort s) {
            ascending = Comparator.comparing((Hit h) -> h.title == null ? "" : h.title, String.CASE_INSENSITIVE_ORDER)
                    .thenComparingLong(h -> h.id);
            order = s.getOrder();
        } else {
            // Only modified-date and title sorts are handled here; any other sort throws, while
            // Confluence supports further sort types.
            throw new InvalidSearchException("Unsupported sort: " + sort.getClass().getName());
        }
        return order == SearchSort.Order.DESCENDING ? ascending.reversed() : ascending;
    }

    /** Names of all structured macros in the storage body, nested ones included. */
    private static Set<String> macroNames(String body) {
        Set<String> names = new HashSet<>();
        if (body != null) {
            for (Element e : Jsoup.parse(body, "", Parser.xmlParser()).getElementsByTag("ac:structured-macro")) {
                names.add(e.attr("ac:name"));
            }
        }
        return names;
    }

    /** The lower-case words of the text. */
    private static Set<String> tokens(String text) {
        Set<String> tokens = new HashSet<>();
        // Words are only split on runs of non-letters and non-digits and lower-cased, with no
        // stemming as Confluence's Lucene analysers apply, so a query for "run" does not match a
        // page that only says "running".
        for (String token : TOKEN_SEPARATOR.split(text == null ? "" : text.toLowerCase(Locale.ROOT))) {
            if (!token.isEmpty()) {
                tokens.add(token);
            }
        }
        return tokens;
    }

    /** "*" stands for any characters and "?" for one. */
    private static Pattern globPattern(String glob) {
        StringBuilder regex = new StringBuilder();
        for (char c : (glob == null ? "" : glob).toCharArray()) {
            regex.append(c == '*' ? ".*" : c == '?' ? "." : Pattern.quote(String.valueOf(c)));
        }
        return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    }

    /** One indexed page, also the search result. */
    public static final class Hit implements SearchResult {
        private final long id;
        private final String spaceKey;
        private final String title;
        private final Date modified;
        private final Set<String> macroNames;
        private final Map<String, Set<String>> fields;
        private final Map<String, Set<String>> terms;

        private Hit(long id, String spaceKey, String title, Date modified, Set<String> macroNames,
                Map<String, Set<String>> fields, Map<String, Set<String>> terms) {
            this.id = id;
            this.spaceKey = spaceKey;
            this.title = title;
            this.modified = modified;
            this.macroNames = macroNames;
            this.fields = fields;
            this.terms = terms;
        }

        /** The page id. */
        public long getId() {
            return id;
        }

        @Override
        public String getSpaceKey() {
            return spaceKey;
        }

        @Override
        public String getDisplayTitle() {
            return title;
        }

        @Override
        public Set<String> getFieldValues(String fieldName) {
            Set<String> values = fields.get(fieldName);
            return values == null ? null : Set.copyOf(values);
        }

        private Set<String> terms(String fieldName) {
            return terms.getOrDefault(fieldName, Set.of());
        }
    }
}
