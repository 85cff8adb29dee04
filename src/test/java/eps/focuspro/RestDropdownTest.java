/*
 * Calls the plugin's REST resources over HTTP against one host started for the whole class, and
 * calls one exported service directly. Tests share the store, so sets imported, copied or restored
 * in one test stay for the others. Each test looks up ids by set name instead of relying on test
 * order. Responses are checked by status code and by raw or Gson-parsed bodies.
 */
package eps.focuspro;

import static eps.focuspro.HostFixture.get;
import static eps.focuspro.HostFixture.list;
import static eps.focuspro.HostFixture.post;
import static eps.focuspro.HostFixture.put;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUserImpl;
import com.atlassian.host.Host;
import com.atlassian.plugins.osgi.javaconfig.OsgiServices;

import eps.focuspro.edm.persistence.EdmCopyService;
import eps.focuspro.rest.dtos.CopiedSetDto;

import java.net.http.HttpResponse;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The REST jobs of RestDropdown, the history, data transfer and task resources. */
class RestDropdownTest {

    private static final String REST = "/rest/easydropdownmenu/1.0";
    private static Host host;

    @BeforeAll
    static void start() throws Exception {
        host = HostFixture.start();
    }

    @AfterAll
    static void stop() throws Exception {
        host.stop();
    }

    private static String setId(String kind, String space, String name) throws Exception {
        return HostFixture.setId(host, kind, space, name);
    }

    @Test
    void defaultSetsAndTheirOptionsAreListed() throws Exception {
        // The first use creates the default sets, whose options are listed by id.
        assertTrue(list(post(host, REST + "/edm/text/get-set-names", "admin", "{\"spaceKey\":\"DEV\"}")).stream()
                .map(set -> set.get("name")).toList().containsAll(List.of("Months", "Contacts", "File extensions", "Weekdays")));
        // The get-set-names call above lists the default sets, so this lookup by name finds the
        // traffic light set.
        String trafficLight = setId("status", "DEV", "Traffic light");
        // A non-admin may read options: the traffic light set has three, one of them Go! with
        // colour #33D17A.
        List<Map<String, Object>> options = list(post(host, REST + "/edm/status/get-options-from-set", "alice", "{\"setId\":\"" + trafficLight + "\"}"));
        assertEquals(3, options.size());
        assertTrue(options.stream().anyMatch(option -> "Go!".equals(option.get("name")) && "#33D17A".equals(option.get("color"))));
        String months = setId("text", "DEV", "Months");
        // The Months options are listed with January first.
        assertEquals("January", list(post(host, REST + "/edm/text/get-options-from-set", "bob", "{\"setId\":\"" + months + "\"}")).get(0).get("name"));
        // An unknown set id gives an empty JSON array rather than an error status.
        assertEquals("[]", post(host, REST + "/edm/text/get-options-from-set", "bob", "{\"setId\":\"unknown\"}").body());
    }

    @Test
    void anonymousCallersAreTurnedAway() throws Exception {
        // An anonymous caller gets 403 and a message.
        HttpResponse<String> response = post(host, REST + "/edm/text/get-set-names", null, "{\"spaceKey\":\"DEV\"}");
        assertEquals(403, response.statusCode());
        assertTrue(response.body().startsWith("Anonymous users are not allowed"));
    }

    @Test
    void onlyAdminsAreAdmins() throws Exception {
        // The admin check answers true for an admin, and 403 with a message for a non-admin.
        assertEquals("true", get(host, REST + "/edm/admin", "admin").body());
        HttpResponse<String> response = get(host, REST + "/edm/admin", "alice");
        assertEquals(403, response.statusCode());
        assertEquals("Admin rights required", response.body());
    }

    @Test
    void licenceIsValid() throws Exception {
        // The unlicensed answer is in UnlicensedHostTest.
        assertEquals(200, get(host, REST + "/edm/license/valid", "alice").statusCode());
    }

    @Test
    void spaceSettingsAreSavedAndCopied() throws Exception {
        // groupList and cssClasses are JSON arrays passed as strings inside the JSON body.
        String settings = "{\"spaceKey\":\"DEV\",\"groupList\":\"[\\\"editors\\\"]\",\"cssClasses\":\"[\\\"dev-css\\\"]\"}";
        assertEquals(200, post(host, REST + "/edm/save/statusSpaceSettings", "admin", settings).statusCode());
        // The saved class comes back followed by an entry of one space.
        assertEquals("[\"dev-css\",\" \"]", post(host, REST + "/edm/css/classes", "alice", "{\"spaceKey\":\"DEV\"}").body());
        // A groupList that is not a JSON array string fails with 500.
        assertEquals(500, post(host, REST + "/edm/save/statusSpaceSettings", "admin",
                "{\"spaceKey\":\"DEV\",\"groupList\":\"editors\",\"cssClasses\":\"[]\"}").statusCode());
        // A class longer than its column fails in the store, and the call says so.
        assertEquals(500, post(host, REST + "/edm/save/statusSpaceSettings", "admin",
                "{\"spaceKey\":\"DEV\",\"groupList\":\"[]\",\"cssClasses\":\"[\\\"" + "c".repeat(300) + "\\\"]\"}").statusCode());

        // Copying the permissions answers with the group list OPS now holds; OPS is then reset to
        // empty lists.
        assertEquals("[\"editors\"]", post(host, REST + "/edm/copySpacePermissions?sourceSpace=DEV&targetSpace=OPS", "admin", null).body());
        assertEquals(200, post(host, REST + "/edm/save/statusSpaceSettings", "admin",
                "{\"spaceKey\":\"OPS\",\"groupList\":\"[]\",\"cssClasses\":\"[]\"}").statusCode());

        // The writable group names include editors and viewers, and the permitted groups answer is
        // an empty array.
        String groups = get(host, REST + "/edm/groups/allWritableNames", "alice").body();
        assertTrue(groups.contains("\"editors\"") && groups.contains("\"viewers\""), groups);
        assertEquals("[]", get(host, REST + "/edm/groups/allPermittedGroups", "alice").body());
    }

    @Test
    void setConfigurationsAreImportedExportedAndCopied() throws Exception {
        // One space with one text set whose id imported-set is given, one option, no lozenge sets
        // and one permitted group.
        String data = "[{\"spaceName\":\"Development\",\"spaceKey\":\"DEV\",\"textSets\":[{\"id\":\"imported-set\",\"name\":\"Imported\","
                + "\"optionsList\":[{\"id\":\"o1\",\"name\":\"One\"}]}],\"lozengeSets\":[],\"permittedGroups\":[\"editors\"]}]";
        assertEquals(200, put(host, REST + "/data-migration/save-data-json", "admin", data).statusCode());
        // The import keeps the set id given in the JSON.
        assertEquals("imported-set", setId("text", "DEV", "Imported"));

        String exported = post(host, REST + "/data-migration/get-data-json", "admin", "{\"spaceKeys\":[\"DEV\"]}").body();
        assertTrue(exported.contains("\"spaceName\":\"Development\"") && exported.contains("\"name\":\"One\""), exported);
        // Exporting an unknown space key fails with 500 and a body naming that key; a non-admin
        // gets 403.
        HttpResponse<String> unknown = post(host, REST + "/data-migration/get-data-json", "admin", "{\"spaceKeys\":[\"NOPE\"]}");
        assertEquals(500, unknown.statusCode());
        assertTrue(unknown.body().contains("NOPE"), unknown.body());
        assertEquals(403, post(host, REST + "/data-migration/get-data-json", "alice", "{\"spaceKeys\":[\"DEV\"]}").statusCode());

        // Another plugin calls the exported service on a request of a logged-in user.
        AuthenticatedUserThreadLocal.set(new ConfluenceUserImpl("admin"));
        List<CopiedSetDto> copied = OsgiServices.lookup(EdmCopyService.class).copyEdmSets("DEV", "OPS");
        AuthenticatedUserThreadLocal.set(null);
        // One set is copied, and the result pairs its old id with the id the set now has in OPS.
        assertEquals(1, copied.size());
        assertEquals("imported-set", copied.get(0).oldId);
        assertEquals(copied.get(0).newId, setId("text", "OPS", "Imported"));
    }

    @Test
    void deletedOptionsAreRestoredIntoTheHistory() throws Exception {
        String months = setId("text", "DEV", "Months");
        // Restoring an option needs admin rights; restoring the same option again fails with 500
        // and a message, and the restored name appears in the history.
        String restore = "{\"setId\":\"" + months + "\",\"optionId\":\"o13\",\"optionName\":\"Thirteenth\",\"spaceKey\":\"\"}";
        assertEquals(403, post(host, REST + "/history/text/restoreOption", "alice", restore).statusCode());
        assertEquals(200, post(host, REST + "/history/text/restoreOption", "admin", restore).statusCode());
        HttpResponse<String> again = post(host, REST + "/history/text/restoreOption", "admin", restore);
        assertEquals(500, again.statusCode());
        assertEquals("The option tried to get restored already exists in the set", again.body());
        assertTrue(get(host, REST + "/history/text?setId=" + months, "alice").body().contains("Thirteenth"));

        String ticketStatus = setId("status", "DEV", "Ticket Status");
        // A status option is restored with its colour; restoring into an unknown set fails with
        // 500.
        assertEquals(200, post(host, REST + "/history/status/restoreOption", "admin", "{\"setId\":\"" + ticketStatus
                + "\",\"optionId\":\"red\",\"optionName\":\"Halt\",\"optionColor\":\"#E01B24\",\"spaceKey\":\"\"}").statusCode());
        assertEquals(500, post(host, REST + "/history/status/restoreOption", "admin",
                "{\"setId\":\"unknown\",\"optionId\":\"x\",\"optionName\":\"X\",\"spaceKey\":\"DEV\"}").statusCode());
        assertTrue(get(host, REST + "/history/status?setId=" + ticketStatus, "alice").body().contains("Halt"));
        // History for an unknown set is an empty list, not an error.
        assertEquals("{\"setId\":\"unknown\",\"historyList\":[]}", get(host, REST + "/history/status?setId=unknown", "alice").body());
    }

    @Test
    void unknownTaskResultIsNotFound() throws Exception {
        // An unknown task id gives 404.
        assertEquals(404, get(host, REST + "/completed/unknown-task", "alice").statusCode());
    }
}
