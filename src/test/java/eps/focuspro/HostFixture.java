package eps.focuspro;

import com.atlassian.host.Host;
import com.atlassian.upm.api.license.Opt;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.PluginLicense;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Base64;

/**
 * Starts the host stand-in with the default site and talks to it over HTTP. Users log in with their
 * name as password; a null user is anonymous.
 */
public final class HostFixture {

    /** A licensed plugin licence manager: only tests hand the plugin a valid licence. */
    public static final PluginLicenseManager LICENSED = () -> Opt.some((PluginLicense) Opt::none);

    private static final HttpClient CLIENT = HttpClient.newHttpClient();

    private HostFixture() {}

    public static Host start() throws Exception {
        return Host.start(0, Path.of("stubs/site"), LICENSED);
    }

    public static HttpResponse<String> get(Host host, String path, String user) throws Exception {
        return send(host, path, user, HttpRequest.newBuilder().GET());
    }

    public static HttpResponse<String> post(Host host, String path, String user, String json) throws Exception {
        return send(host, path, user, HttpRequest.newBuilder().POST(body(json)));
    }

    public static HttpResponse<String> put(Host host, String path, String user, String json) throws Exception {
        return send(host, path, user, HttpRequest.newBuilder().PUT(body(json)));
    }

    private static HttpRequest.BodyPublisher body(String json) {
        return json == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(json);
    }

    private static HttpResponse<String> send(Host host, String path, String user, HttpRequest.Builder builder) throws Exception {
        builder.uri(URI.create("http://127.0.0.1:" + host.port() + path)).header("Content-Type", "application/json");
        if (user != null) {
            builder.header("Authorization", "Basic " + Base64.getEncoder()
                    .encodeToString((user + ":" + user).getBytes(StandardCharsets.UTF_8)));
        }
        return CLIENT.send(builder.build(), HttpResponse.BodyHandlers.ofString());
    }
}
