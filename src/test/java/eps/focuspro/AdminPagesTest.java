/*
 * Runs the admin servlet pages, the space configuration and the migrations against one host
 * started for the whole class. Before any test, that host is seeded with legacy sets in Bandana
 * and legacy settings XML. The tests share that store and see each other's writes. With the order
 * annotation, only the first test has a fixed place, so the legacy migration is checked before
 * anything else creates the default global sets. Tests that need an untouched store start their
 * own host and stop it in a finally block. Set lists are read through the REST get-set-names call
 * and compared as sorted name/id strings.
 */
package eps.focuspro;

import static eps.focuspro.HostFixture.get;
import static eps.focuspro.HostFixture.post;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;
import com.atlassian.host.Host;
import com.atlassian.host.MemoryBandanaManager;
import com.atlassian.host.MemoryPluginSettings;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;

import com.google.gson.Gson;

import eps.focuspro.edm.persistence.entities.EdmSchemaVersion;

import java.net.http.HttpResponse;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Admin pages, the space configuration, the legacy and the cloud migration. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AdminPagesTest {

    private static final String SERVLET = "/plugins/servlet/eps-easydropdownmenu";
    /**
     * Tests that read migrated data request this page as admin first; the set queries after it
     * expect the legacy sets to be there.
     */
    private static final String SPACE_CONFIG = SERVLET + "/space-configure?spaceKey=DEV&spaceId=7";
    private static Host host;

    /** Legacy data as an old plugin version left it: space packs in Bandana, settings XML in the plugin settings. */
    @BeforeAll
    static void start() throws Exception {
        host = HostFixture.start();
        // The cast needs the in-memory Bandana manager of the started host. Values go under the
        // DEV space context: one map of text sets to comma-separated options, and one of status
        // sets whose options map a colour to a name.
        MemoryBandanaManager bandana = (MemoryBandanaManager) host.service(BandanaManager.class);
        ConfluenceBandanaContext dev = new ConfluenceBandanaContext("DEV");
        bandana.setValue(dev, "edm-options-space-pack", Map.of("Legacy colours", "Red, Green,Blue"));
        bandana.setValue(dev, "edm-lozenge-space-pack", Map.of("Legacy phase", Map.of("green", "Done", "red", "Blocked")));
        // The global XML holds one text set and one status set. The first test expects them under
        // the empty space key: Legacy sizes with S, M and L, and Legacy review with Done and
        // Blocked.
        storeLegacySettings(host, "<eps.focuspro.configui.DatabaseSettings>"
                + "<dropdownOptionsMap><entry><string>Legacy sizes</string><string>S,M,L</string></entry></dropdownOptionsMap>"
                + "<configStatusOptions><entry><string>Legacy review</string><map>"
                + "<entry><string>green</string><string>Done</string></entry>"
                + "<entry><string>red</string><string>Blocked</string></entry></map></entry></configStatusOptions>"
                + "</eps.focuspro.configui.DatabaseSettings>");
    }

    /**
     * Writes the raw XML on the given host, so a fresh host can be seeded with different data,
     * even text that is not XML.
     */
    private static void storeLegacySettings(Host host, String xml) {
        ((MemoryPluginSettings) host.service(PluginSettingsFactory.class).createGlobalSettings())
                .put("eps.easydropdownmenu-database", xml);
    }

    @AfterAll
    static void stop() throws Exception {
        host.stop();
    }

    private static List<String> setNames(String kind) throws Exception {
        return setNames(host, kind);
    }

    /**
     * Posts as admin for space DEV and returns entries such as "Legacy colours/id", sorted, so two
     * calls compare equal whatever order the response uses.
     */
    private static List<String> setNames(Host host, String kind) throws Exception {
        return HostFixture.list(post(host, "/rest/easydropdownmenu/1.0/edm/" + kind + "/get-set-names", "admin",
                "{\"spaceKey\":\"DEV\"}")).stream().map(set -> set.get("name") + "/" + set.get("id")).sorted().toList();
    }

    /** First, before anything creates the default global sets, which the legacy migration does not overwrite. */
    @Test
    @Order(1)
    void legacyDataMovesToTheEntityStoreOnce() throws Exception {
        // The first request to the page runs the migration; the sets are read back after it.
        assertEquals(200, get(host, SPACE_CONFIG, "admin").statusCode());
        List<String> text = setNames("text");
        List<String> status = setNames("status");
        assertTrue(text.stream().anyMatch(set -> set.startsWith("Legacy colours/")), text.toString());
        assertTrue(status.stream().anyMatch(set -> set.startsWith("Legacy phase/")), status.toString());
        // options maps option name to id, so keySet compares names: the string S,M,L becomes the
        // three options S, M and L.
        assertEquals(Set.of("S", "M", "L"), HostFixture.options(host, "text", HostFixture.setId(host, "text", "", "Legacy sizes")).keySet());
        assertEquals(Set.of("Done", "Blocked"), HostFixture.options(host, "status", HostFixture.setId(host, "status", "", "Legacy review")).keySet());
        // Schema version 4 in the first EdmSchemaVersion row marks the migration as finished.
        assertEquals(4, host.service(ActiveObjects.class).find(EdmSchemaVersion.class)[0].getSchemaVersion());

        // A second page load must not migrate again: the sorted name/id lists, ids included, stay
        // identical, so no set is added or recreated.
        assertEquals(200, get(host, SPACE_CONFIG, "admin").statusCode());
        assertEquals(text, setNames("text"));
        assertEquals(status, setNames("status"));
    }

    @Test
    void unreadableLegacySettingsMigrateTheDefaultSets() throws Exception {
        // A host of its own keeps the unreadable XML away from the shared store.
        Host fresh = HostFixture.start();
        try {
            // Text that is not XML must not stop the migration: the default sets still appear and
            // the schema version still reaches 4.
            storeLegacySettings(fresh, "not <xml");
            assertEquals(200, get(fresh, SPACE_CONFIG, "admin").statusCode());
            assertTrue(setNames(fresh, "text").stream().anyMatch(set -> set.startsWith("Weekdays/")));
            assertTrue(setNames(fresh, "status").stream().anyMatch(set -> set.startsWith("Traffic light/")));
            assertEquals(4, fresh.service(ActiveObjects.class).find(EdmSchemaVersion.class)[0].getSchemaVersion());
        } finally {
            fresh.stop();
        }
    }

    /** On an empty store of its own: the anonymous caller must be sent to the login before anything is read. */
    @Test
    void configurationPageIsForAdminsOnly() throws Exception {
        Host empty = HostFixture.start();
        try {
            // With no user, the servlet answers 302 to the login page, with os_destination set.
            HttpResponse<String> anonymous = get(empty, SERVLET + "/configure", null);
            assertEquals(302, anonymous.statusCode());
            assertTrue(anonymous.headers().firstValue("Location").orElse("").contains("/login.action?os_destination="));
            // A logged-in non-admin gets 404 here, not 403.
            assertEquals(404, get(empty, SERVLET + "/configure", "alice").statusCode());
            HttpResponse<String> admin = get(empty, SERVLET + "/configure", "admin");
            assertEquals(200, admin.statusCode());
            // On an empty store, the anonymous flag renders as false and the admin view already
            // lists the default Months set.
            assertTrue(admin.body().contains("id=\"edm-allow-anonymous\">false<"), admin.body());
            assertTrue(admin.body().contains("<h3>Months</h3>"), admin.body());
        } finally {
            empty.stop();
        }
    }

    @Test
    void spaceConfigurationShowsTheSpaceSets() throws Exception {
        HttpResponse<String> servlet = get(host, SPACE_CONFIG, "admin");
        assertEquals(200, servlet.statusCode());
        // The spaceId from the query is echoed into the page, and the migrated Legacy phase set is
        // shown.
        assertTrue(servlet.body().contains("data-space-id=\"7\""), servlet.body());
        assertTrue(servlet.body().contains("<h3>Legacy phase</h3>"), servlet.body());

        // The same configuration through the action URL: an admin gets 200, a non-admin 403, and
        // an anonymous caller a redirect to login.
        String action = "/plugins/eps-easydropdownmenu/space-config.action?spaceKey=DEV";
        HttpResponse<String> page = get(host, action, "admin");
        assertEquals(200, page.statusCode());
        assertTrue(page.body().contains("<h3>Legacy colours</h3>"), page.body());
        assertEquals(403, get(host, action, "alice").statusCode());
        assertTrue(get(host, action, null).headers().firstValue("Location").orElse("").contains("/login.action?os_destination="));
    }

    @Test
    void cloudMigrationSendsTheSetsOfTheSpace() throws Exception {
        get(host, SPACE_CONFIG, "admin");
        // Starting a transfer answers JSON with a transferId, which the GET below passes back to
        // fetch the app data.
        HttpResponse<String> started = post(host, "/admin/cloud-migration?spaceKeys=DEV", "admin", null);
        assertEquals(200, started.statusCode(), started.body());
        String transferId = new Gson().fromJson(started.body(), Map.class).get("transferId").toString();

        HttpResponse<String> appData = get(host, "/admin/cloud-migration?transferId=" + transferId, "admin");
        List<Map<String, Object>> spaces = HostFixture.list(appData);
        // One entry per space key in order, the empty key first and then DEV. The DEV entry holds
        // the migrated sets, matched in the toString of Gson's maps as name=value.
        assertEquals(List.of("", "DEV"), spaces.stream().map(space -> space.get("spaceKey")).toList());
        assertTrue(spaces.get(1).get("textSets").toString().contains("name=Legacy colours"), appData.body());
        assertTrue(spaces.get(1).get("lozengeSets").toString().contains("name=Legacy phase"), appData.body());
    }

    @Test
    void duplicationPageIsForAdminsOnly() throws Exception {
        // An admin gets the page with its duplication element, and a non-admin gets 404.
        HttpResponse<String> admin = get(host, SERVLET + "/duplication", "admin");
        assertEquals(200, admin.statusCode());
        assertTrue(admin.body().contains("id=\"edm-duplication-bug\""), admin.body());
        assertEquals(404, get(host, SERVLET + "/duplication", "bob").statusCode());
    }
}
