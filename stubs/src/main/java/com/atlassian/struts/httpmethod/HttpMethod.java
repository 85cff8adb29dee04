// Stand-in for the host's API: an HTTP method an action allows.
package com.atlassian.struts.httpmethod;

public enum HttpMethod {
    GET
}
