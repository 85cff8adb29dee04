// Stand-in for the host's API: gives the login page's URI.
package com.atlassian.sal.api.auth;

import java.net.URI;

public interface LoginUriProvider {
    /** A login URI that returns to returnUri after login. */
    URI getLoginUri(URI returnUri);
}
