// Stand-in host service: LoginUriProvider giving /login.action with the return URI as os_destination.
package com.atlassian.host;

import com.atlassian.sal.api.auth.LoginUriProvider;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class SimpleLoginUriProvider implements LoginUriProvider {

    @Override
    public URI getLoginUri(URI returnUri) {
        return URI.create("/login.action?os_destination=" + URLEncoder.encode(returnUri.toString(), StandardCharsets.UTF_8));
    }
}
