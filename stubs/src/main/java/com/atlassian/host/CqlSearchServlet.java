// Stand-in host: the CQL search for one clause `field op value`, through the plugin's cql-query-field handler and the search index.
package com.atlassian.host;

import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.plugins.cql.spi.v2searchhelpers.V2SearchQueryWrapper;
import com.atlassian.confluence.search.v2.ContentSearch;
import com.atlassian.confluence.search.v2.InvalidSearchException;
import com.atlassian.confluence.search.v2.SearchQuery;
import com.atlassian.confluence.search.v2.SearchResult;
import com.atlassian.confluence.search.v2.query.BooleanQuery;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.querylang.fields.EqualityFieldHandler;
import com.atlassian.querylang.fields.TextFieldHandler;
import com.atlassian.querylang.fields.expressiondata.EqualityExpressionData;
import com.atlassian.querylang.fields.expressiondata.SetExpressionData;
import com.atlassian.querylang.fields.expressiondata.TextExpressionData;
import com.google.gson.Gson;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * GET ?cql=field op value, op one of = != ~ !~ in "not in" (a quoted or bare value; a parenthesised
 * list for in / not in). Answers {"results":[{"title","space","id"}]}: the pages the clause matches
 * that the current user may view. A malformed clause, an unknown field or an operator the field's
 * handler refuses gives 400 with the reason.
 */
public class CqlSearchServlet extends HttpServlet {

    private static final Pattern CLAUSE = Pattern.compile(
            "\\s*([A-Za-z_][\\w.]*+)\\s*(!=|!~|=|~|[<>]=?|(?i:not\\s+in)\\b|(?i:in)\\b)\\s*(.*?)\\s*", Pattern.DOTALL);

    private final PluginLoader plugin;
    private final MemorySearchIndex index;
    private final PermissionManager permissionManager;

    public CqlSearchServlet(PluginLoader plugin, MemorySearchIndex index, PermissionManager permissionManager) {
        this.plugin = plugin;
        this.index = index;
        this.permissionManager = permissionManager;
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        SearchQuery query;
        try {
            query = buildQuery(req.getParameter("cql"));
        } catch (RuntimeException e) {
            badRequest(resp, e.getMessage());
            return;
        }
        List<SearchResult> hits;
        try {
            hits = index.search(ContentSearch.builder().query(query).build()).getAll();
        } catch (InvalidSearchException e) {
            badRequest(resp, e.getMessage());
            return;
        }
        List<Map<String, Object>> results = new ArrayList<>();
        for (SearchResult hit : hits) {
            // Only hits that resolve to a current page are answered, and view permission is
            // checked after the search. Real CQL search also returns blog posts, comments and
            // attachments.
            Page page = index.currentPage(((MemorySearchIndex.Hit) hit).getId());
            if (page != null && permissionManager.hasPermission(AuthenticatedUserThreadLocal.get(), Permission.VIEW, page)) {
                Map<String, Object> result = new LinkedHashMap<>();
                result.put("title", page.getDisplayTitle());
                result.put("space", page.getSpaceKey());
                result.put("id", page.getId());
                results.add(result);
            }
        }
        resp.setContentType("application/json;charset=UTF-8");
        resp.getWriter().write(new Gson().toJson(Map.of("results", results)));
    }

    private static void badRequest(HttpServletResponse resp, String message) throws IOException {
        resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
        resp.setContentType("text/plain;charset=UTF-8");
        resp.getWriter().write(message == null ? "Bad request" : message);
    }

    /** The query of the clause, negated when the handler's wrapper says so. */
    @SuppressWarnings("unchecked")
    private SearchQuery buildQuery(String cql) {
        Matcher m = CLAUSE.matcher(cql == null ? "" : cql);
        // Only one clause is taken. AND, OR, NOT, ORDER BY and functions such as currentUser()
        // from real CQL end in a parse error and a 400 here.
        if (!m.matches()) {
            throw new IllegalArgumentException("Expected one clause `field op value`, got: " + cql);
        }
        String fieldName = m.group(1);
        String op = m.group(2).toLowerCase(Locale.ROOT).replaceAll("\\s+", " ");
        String field = plugin.cqlFields.keySet().stream().filter(fieldName::equalsIgnoreCase).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Unknown field: " + fieldName));
        Object handler = plugin.cqlFields.get(field);
        List<String> values = parseValues(m.group(3), op.endsWith("in"));
        Object built = switch (op) {
            case "=", "!=" -> {
                EqualityExpressionData data = new EqualityExpressionData(field,
                        op.equals("=") ? EqualityExpressionData.Operator.EQUALS : EqualityExpressionData.Operator.NOT_EQUALS);
                yield equalityHandler(handler, field, op).build(data, values.get(0));
            }
            case "in", "not in" -> {
                SetExpressionData data = new SetExpressionData(field,
                        op.equals("in") ? SetExpressionData.Operator.IN : SetExpressionData.Operator.NOT_IN);
                yield equalityHandler(handler, field, op).build(data, values);
            }
            case "~", "!~" -> {
                if (!(handler instanceof TextFieldHandler)) {
                    throw unsupported(op, field);
                }
                TextExpressionData data = new TextExpressionData(field,
                        op.equals("~") ? TextExpressionData.Operator.CONTAINS : TextExpressionData.Operator.NOT_CONTAINS);
                yield ((TextFieldHandler<Object>) handler).build(data, values.get(0));
            }
            // The range operators <, >, <= and >= pass the pattern but always end here as
            // unsupported, though CQL defines them for fields such as dates.
            default -> throw unsupported(op, field);
        };
        if (!(built instanceof V2SearchQueryWrapper wrapper)) {
            throw new IllegalStateException("The handler of " + field + " gave no search query");
        }
        return wrapper.isNegated() ? BooleanQuery.composeNotQuery(wrapper.getQuery()) : wrapper.getQuery();
    }

    @SuppressWarnings("unchecked")
    private static EqualityFieldHandler<String, Object> equalityHandler(Object handler, String field, String op) {
        if (!(handler instanceof EqualityFieldHandler)) {
            throw unsupported(op, field);
        }
        return (EqualityFieldHandler<String, Object>) handler;
    }

    private static IllegalArgumentException unsupported(String op, String field) {
        return new IllegalArgumentException("Operator " + op + " is not supported for field " + field);
    }

    /** A list "(v1, v2)" when list is true, else one value; each value is quoted ("..." or '...') or a bare word. */
    private static List<String> parseValues(String text, boolean list) {
        String s = text;
        if (list) {
            if (!s.startsWith("(") || !s.endsWith(")")) {
                throw new IllegalArgumentException("Expected a list in parentheses, got: " + text);
            }
            s = s.substring(1, s.length() - 1);
        }
        List<String> values = new ArrayList<>();
        int i = 0;
        while (true) {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
            StringBuilder value = new StringBuilder();
            if (i < s.length() && (s.charAt(i) == '"' || s.charAt(i) == '\'')) {
                char quote = s.charAt(i++);
                while (i < s.length() && s.charAt(i) != quote) {
                    if (s.charAt(i) == '\\' && i + 1 < s.length()) {
                        i++;
                    }
                    value.append(s.charAt(i++));
                }
                if (i++ >= s.length()) {
                    throw new IllegalArgumentException("Unclosed quote in: " + text);
                }
            } else {
                while (i < s.length() && !Character.isWhitespace(s.charAt(i)) && ",()\"'".indexOf(s.charAt(i)) < 0) {
                    value.append(s.charAt(i++));
                }
                if (value.isEmpty()) {
                    throw new IllegalArgumentException("Expected a value in: " + text);
                }
            }
            values.add(value.toString());
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
            if (i == s.length()) {
                return values;
            }
            if (!list || s.charAt(i) != ',') {
                throw new IllegalArgumentException("Unexpected text after the value in: " + text);
            }
            i++;
        }
    }
}
