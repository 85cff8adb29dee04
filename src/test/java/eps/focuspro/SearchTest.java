/*
 * Runs the search features against one host shared by every test: start() creates two dropdown
 * sets and three pages, and each test queries them through CQL or the plugin's REST endpoints.
 * Pages are written straight into the in-memory page manager, with storage-format bodies built by
 * the macro helpers at the bottom, while edits, renames and reindexing go through REST. Tests also
 * add pages (Draft plan, Calendar) and nothing is removed, so exact-set assertions use values that
 * only one test touches, and the others use contains checks. cql() and suggestions() fail the test
 * on any status other than 200.
 */
package eps.focuspro;

import static eps.focuspro.HostFixture.get;
import static eps.focuspro.HostFixture.post;
import static eps.focuspro.HostFixture.put;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atlassian.confluence.pages.PageManager;
import com.atlassian.host.Host;
import com.atlassian.host.MemoryPageManager;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.net.URLEncoder;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The search jobs: index, CQL, autocomplete, pages of a set, reindex. */
class SearchTest {

    private static final String REST = "/rest/easydropdownmenu/1.0";
    private static Host host;
    private static MemoryPageManager pages;
    private static String months;
    private static String trafficLight;

    @BeforeAll
    static void start() throws Exception {
        host = HostFixture.start();
        // The cast holds only while the fixture's host backs PageManager with MemoryPageManager,
        // whose createPage the tests use.
        pages = (MemoryPageManager) host.service(PageManager.class);
        // The set ids must be known before any page is created, since predefined() and status()
        // read months and trafficLight to build their macros.
        months = setId("text", "Months");
        trafficLight = setId("status", "Traffic light");
        pages.createPage("DEV", "Roadmap", predefined("p1", "March") + status("s1", "Stop"));
        // Properties holds its values only inside a details-macro table; the tests expect each one
        // indexed as row header, colon, value, e.g. Light and Go! give Light:Go!.
        pages.createPage("DEV", "Properties", "<ac:structured-macro ac:name=\"details\"><ac:rich-text-body><table><tbody>"
                + "<tr><th>Phase</th><td>" + nonPredefined("n1", "Review") + "</td></tr>"
                + "<tr><th>Light</th><td>" + status("s2", "Go!") + "</td></tr>"
                + "</tbody></table></ac:rich-text-body></ac:structured-macro>");
        // Ops plan lies in OPS and holds both March and May, so it is the only page the two-part
        // clauses match.
        pages.createPage("OPS", "Ops plan", predefined("p2", "March") + predefined("p5", "May"));
    }

    @AfterAll
    static void stop() throws Exception {
        host.stop();
    }

    @Test
    void valuesOfMacrosAndDetailsTablesAreIndexedAndFollowEdits() throws Exception {
        // Macro values on the page and in a page-properties table; an edited value replaces the old one.
        assertEquals(Set.of("Roadmap", "Ops plan"), cql("admin", "EdmDropdown = \"March\""));
        assertEquals(Set.of("Properties"), cql("admin", "EdmStatusOption = \"Light:Go!\""));
        long id = pages.createPage("DEV", "Draft plan", predefined("p3", "April")).getId();
        // alice switches macro p3 from April to June through the REST update; the two queries
        // after it check that June is indexed and April no longer is.
        HttpResponse<String> update = post(host, REST + "/page/update/predefined-macro", "alice", "{\"pageId\":" + id
                + ",\"macroId\":\"p3\",\"optionId\":\"" + optionId("text", months, "June") + "\",\"currentOptionValue\":\"June\",\"silentUpdate\":false}");
        assertEquals(200, update.statusCode(), update.body());
        assertEquals(Set.of("Draft plan"), cql("admin", "EdmDropdown = \"June\""));
        assertEquals(Set.of(), cql("admin", "EdmDropdown = \"April\""));
    }

    @Test
    void cqlClausesOnBothFields() throws Exception {
        Set<String> notMarch = cql("admin", "EdmDropdown != \"March\"");
        assertTrue(notMarch.contains("Properties") && !notMarch.contains("Roadmap") && !notMarch.contains("Ops plan"), notMarch.toString());
        assertTrue(cql("admin", "EdmDropdown in (\"March\", \"Phase:Review\")").containsAll(Set.of("Roadmap", "Ops plan", "Properties")));
        Set<String> notIn = cql("admin", "EdmDropdown not in (\"Phase:Review\")");
        assertTrue(notIn.contains("Roadmap") && !notIn.contains("Properties"), notIn.toString());
        assertEquals(Set.of("Properties"), cql("admin", "EdmStatusOption ~ \"go\""));
        Set<String> notReview = cql("admin", "EdmDropdown !~ \"review\"");
        assertTrue(notReview.contains("Roadmap") && !notReview.contains("Properties"), notReview.toString());
        // The same clause run as bob gives only the DEV page, so results depend on who searches.
        assertEquals(Set.of("Roadmap"), cql("bob", "EdmDropdown = \"March\""));
        // Both conjunctions of one value need a page that holds every part.
        assertEquals(Set.of("Ops plan"), cql("admin", "EdmDropdown = \"March&&May\""));
        assertEquals(Set.of("Ops plan"), cql("admin", "EdmDropdown = \"March and May\""));
        // An operator these fields do not support (>) makes the search endpoint answer 400 rather
        // than an empty result.
        HttpResponse<String> refused = get(host, "/rest/api/search?cql=" + encode("EdmDropdown > \"x\""), "admin");
        assertEquals(400, refused.statusCode());
    }

    @Test
    void autocompleteListsUsedValues() throws Exception {
        // An empty query lists the used values; containsAll is used because other tests add values
        // too.
        Set<String> all = suggestions("allUsedDropdowns", "");
        assertTrue(all.containsAll(Set.of("March", "Phase:Review")), all.toString());
        assertEquals(Set.of("Phase:Review"), suggestions("allUsedDropdowns", "rev"));
        // With &&, the part after it is completed and the part before is kept, so March&&Rev gives
        // March&&Phase:Review.
        assertEquals(Set.of("March&&Phase:Review"), suggestions("allUsedDropdowns", "March&&Rev"));
        // This endpoint completes status values, in the same header:value form.
        assertEquals(Set.of("Light:Go!"), suggestions("getPagesOfSet", "go"));
    }

    @Test
    void pagesThatUseASet() throws Exception {
        // The set id is sent with spaces around it, and the request is still expected to succeed
        // and find the set's pages.
        HttpResponse<String> response = post(host, REST + "/cql/search/allUsedDropdownSets/", "alice", "{\"setId\":\" " + months + " \"}");
        assertEquals(200, response.statusCode(), response.body());
        // The body is a JSON array of objects, each read here for its title and url.
        List<Map<String, String>> found = List.of(new Gson().fromJson(response.body(), Map[].class));
        Set<String> titles = found.stream().map(page -> page.get("title")).collect(Collectors.toSet());
        // Properties must be absent since it holds no Months option, only a free-text value and a
        // status.
        assertTrue(titles.containsAll(Set.of("Roadmap", "Ops plan")) && !titles.contains("Properties"), titles.toString());
        assertTrue(found.get(0).get("url").startsWith("/pages/viewpage.action?pageId="));
    }

    @Test
    void reindexOfASetPicksUpRenamedOptions() throws Exception {
        // A renamed option reaches the index only when the pages of its set are reindexed.
        pages.createPage("DEV", "Calendar", predefined("p4", "December"));
        String december = optionId("text", months, "December");
        // As admin, saves the Months set with December's option renamed to Dezember.
        HttpResponse<String> rename = put(host, REST + "/data-migration/save-data-json", "admin", "[{\"spaceKey\":\"\",\"textSets\":[{\"id\":\""
                + months + "\",\"name\":\"Months\",\"optionsList\":[{\"id\":\"" + december + "\",\"name\":\"Dezember\"}]}],\"lozengeSets\":[],\"permittedGroups\":[]}]");
        assertEquals(200, rename.statusCode(), rename.body());
        // Right after the rename, the new name is not yet searchable.
        assertEquals(Set.of(), cql("admin", "EdmDropdown = \"Dezember\""));
        // The reindex job refuses an anonymous caller with 403 and runs for admin.
        assertEquals(403, get(host, REST + "/cql/search/set-id/reindex/?query=" + months, null).statusCode());
        assertEquals(200, get(host, REST + "/cql/search/set-id/reindex/?query=" + months, "admin").statusCode());
        assertEquals(Set.of("Calendar"), cql("admin", "EdmDropdown = \"Dezember\""));
    }

    /**
     * Runs a CQL search as the given user and returns the titles of its results; a non-200 status
     * fails the test with the body as message.
     */
    private static Set<String> cql(String user, String clause) throws Exception {
        HttpResponse<String> response = get(host, "/rest/api/search?cql=" + encode(clause), user);
        assertEquals(200, response.statusCode(), response.body());
        return titles(JsonParser.parseString(response.body()).getAsJsonObject().get("results"), "title");
    }

    /**
     * Same for autocomplete, always as alice, reading the text member of searchResults.
     */
    private static Set<String> suggestions(String endpoint, String query) throws Exception {
        HttpResponse<String> response = get(host, REST + "/cql/search/" + endpoint + "/?query=" + encode(query), "alice");
        assertEquals(200, response.statusCode(), response.body());
        return titles(JsonParser.parseString(response.body()).getAsJsonObject().get("searchResults"), "text");
    }

    /**
     * Collects one string member of each object in a JSON array into a set, so order and
     * duplicates do not count.
     */
    private static Set<String> titles(JsonElement array, String member) {
        return StreamSupport.stream(array.getAsJsonArray().spliterator(), false)
                .map(e -> e.getAsJsonObject().get(member).getAsString()).collect(Collectors.toSet());
    }

    /**
     * Form encoding, so spaces become + in the query string.
     */
    private static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    private static String setId(String kind, String name) throws Exception {
        return HostFixture.setId(host, kind, "DEV", name);
    }

    private static String optionId(String kind, String setId, String name) throws Exception {
        return HostFixture.options(host, kind, setId).get(name);
    }

    /**
     * Builds a predefined macro on the Months set that points at the named month's option id.
     */
    private static String predefined(String macroId, String month) throws Exception {
        return macro("easy-dropdown-menu-predefined", macroId, months, optionId("text", months, month));
    }

    private static String status(String macroId, String option) throws Exception {
        return macro("easy-dropdown-menu-status", macroId, trafficLight, optionId("status", trafficLight, option));
    }

    /**
     * Storage-format XHTML of a set-backed macro; its set and option are referenced by id, not by
     * text.
     */
    private static String macro(String name, String macroId, String setId, String optionId) {
        return "<p><ac:structured-macro ac:name=\"" + name + "\" ac:schema-version=\"2\" ac:macro-id=\"" + macroId + "\">"
                + "<ac:parameter ac:name=\"set-id\">" + setId + "</ac:parameter>"
                + "<ac:parameter ac:name=\"option-id\">" + optionId + "</ac:parameter></ac:structured-macro></p>";
    }

    /**
     * A macro with no set: its value is the literal current-option text, and it has no paragraph
     * around it, since it goes into a table cell.
     */
    private static String nonPredefined(String macroId, String option) {
        return "<ac:structured-macro ac:name=\"easy-dropdown-menu\" ac:schema-version=\"2\" ac:macro-id=\"" + macroId + "\">"
                + "<ac:parameter ac:name=\"current-option\">" + option + "</ac:parameter></ac:structured-macro>";
    }
}
