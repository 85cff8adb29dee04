/*
 * Builds a URI string from a base URI with each map entry appended as a query parameter, in
 * HashMap iteration order.
 */
package eps.focuspro.macros;

import jakarta.ws.rs.core.UriBuilder;

import java.util.HashMap;

public class QueryUtils {
    public String getQueryString(String uri, HashMap<String, String> queryValues) {
        UriBuilder uriBuilder = UriBuilder.fromUri(uri);
        queryValues.forEach((key, value) -> uriBuilder.queryParam(key, value));
        return uriBuilder.build().toString();
    }
}
