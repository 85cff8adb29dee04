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
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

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

    /** The id of the set of that kind ("text" or "status") and name that the space sees, read as admin. */
    public static String setId(Host host, String kind, String spaceKey, String name) throws Exception {
        return list(post(host, "/rest/easydropdownmenu/1.0/edm/" + kind + "/get-set-names", "admin",
                "{\"spaceKey\":\"" + spaceKey + "\"}")).stream()
                .filter(set -> name.equals(set.get("name"))).findFirst().orElseThrow().get("id").toString();
    }

    /** Option name to option id of a set, read as admin. */
    public static Map<String, String> options(Host host, String kind, String setId) throws Exception {
        return list(post(host, "/rest/easydropdownmenu/1.0/edm/" + kind + "/get-options-from-set", "admin",
                "{\"setId\":\"" + setId + "\"}")).stream()
                .collect(Collectors.toMap(option -> option.get("name").toString(), option -> option.get("id").toString()));
    }

    /** The JSON list of objects of a 200 answer. */
    public static List<Map<String, Object>> list(HttpResponse<String> response) {
        if (response.statusCode() != 200) {
            throw new AssertionError("expected 200 but was " + response.statusCode() + ": " + response.body());
        }
        return new Gson().fromJson(response.body(), new TypeToken<List<Map<String, Object>>>() {}.getType());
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
