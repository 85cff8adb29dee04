// Stand-in for the host's API: builds a URL of a path and query parameters.
package com.atlassian.confluence.web;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class UrlBuilder {
    private final String path;
    private final StringBuilder query = new StringBuilder();

    public UrlBuilder(String path) {
        this.path = path;
    }

    /** Adds name=value, with String.valueOf(value) URL-encoded in UTF-8. */
    public UrlBuilder add(String name, Object value) {
        query.append(query.length() == 0 ? "" : "&")
                .append(URLEncoder.encode(name, StandardCharsets.UTF_8))
                .append('=')
                .append(URLEncoder.encode(String.valueOf(value), StandardCharsets.UTF_8));
        return this;
    }

    /** path?name=value&... (just path when nothing was added). */
    public String toUrl() {
        return query.length() == 0 ? path : path + "?" + query;
    }
}
