/*
 * Exercises page view, editor, export and the REST calls that save a macro's value, on one shared
 * host. Before all tests it reads the ids of the default Months and Traffic light sets and their
 * options. It then creates one page whose body holds a macro of each kind. Tests that change a
 * page create their own page from the same body, so the shared page stays as built. Assertions
 * match exact fragments of the returned HTML, so they depend on the markup the macros render.
 */
package eps.focuspro;

import static eps.focuspro.HostFixture.get;
import static eps.focuspro.HostFixture.post;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atlassian.confluence.pages.PageManager;
import com.atlassian.host.Host;
import com.atlassian.host.MemoryPageManager;


import eps.focuspro.edm.persistence.config.daos.Version1MappingsDao;

import java.net.http.HttpResponse;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Page view and editor with the plugin's macros and saving a macro's value. */
class PagesTest {

    private static final String REST = "/rest/easydropdownmenu/1.0";
    private static Host host;
    private static MemoryPageManager pages;
    private static String months;
    /**
     * Option name to option id for Months; body() reads it, so it must be filled before any page
     * is built.
     */
    private static Map<String, String> month;
    private static String trafficLight;
    private static Map<String, String> light;
    private static long pageId;

    @BeforeAll
    static void start() throws Exception {
        host = HostFixture.start();
        pages = (MemoryPageManager) host.service(PageManager.class);
        // Set and option ids are read back by name, because the body and the assertions need the
        // real ids.
        months = setId("text", "Months");
        month = options("text", months);
        trafficLight = setId("status", "Traffic light");
        light = options("status", trafficLight);
        // This comes last: body() uses months, month, trafficLight and light, which the lines
        // above fill.
        pageId = pages.createPage("DEV", "Macros", body()).getId();
    }

    @AfterAll
    static void stop() throws Exception {
        host.stop();
    }

    /** Free-text, predefined (one with an unknown set), edit-mode (one with an unknown set), and a status macro inside a details table. */
    private static String body() {
        // Each macro has schema version 2 and its own macro id, so the save tests can target one
        // of them. The first edit-mode macro stores two option ids joined by a comma, with " / "
        // as separator.
        return "<p>" + macro("easy-dropdown-menu", "free-1", 2, "current-option", "No") + "</p>"
                + "<p>" + macro("easy-dropdown-menu-predefined", "pre-1", 2, "set-id", months, "option-id", month.get("February")) + "</p>"
                + "<p>" + macro("easy-dropdown-menu-predefined", "pre-2", 2, "set-id", "no-such-set") + "</p>"
                + "<p>" + macro("easy-dropdown-menu-edit-mode", "edit-1", 2, "set-id", months,
                        "option-id", month.get("February") + "," + month.get("March"), "separator", " / ") + "</p>"
                + "<p>" + macro("easy-dropdown-menu-edit-mode", "edit-2", 2, "set-id", "no-such-set", "current-option-value", "Fish &amp; Chips") + "</p>"
                + "<ac:structured-macro ac:name=\"details\"><ac:rich-text-body><table><tbody><tr><th>Light</th><td>"
                + macro("easy-dropdown-menu-status", "st-1", 2, "set-id", trafficLight, "option-id", light.get("Go!"))
                + "</td></tr></tbody></table></ac:rich-text-body></ac:structured-macro>";
    }

    @Test
    void viewRendersEachMacroWithItsChosenValue() throws Exception {
        // as an editor sees it
        String view = ok(get(host, "/pages/viewpage.action?pageId=" + pageId, "alice"));
        // The free-text macro shows its current option No as the selected entry.
        assertTrue(view.contains("<option value=\"Yes\">Yes</option>\n<option value=\"No\" selected>No</option>"), view);
        assertTrue(view.contains("data-macro-id=\"pre-1\" data-page-id=\"" + pageId + "\""), view);
        // Predefined options use the option id as value and the name as label; February is
        // selected from the stored option-id.
        assertTrue(view.contains("<option value=\"" + month.get("February") + "\" selected>February</option>"), view);
        // A predefined macro whose set does not exist renders a notice instead of a menu.
        assertTrue(view.contains("Set not found/initialized"), view);
        // The edit-mode macro joins the names of both chosen options, February and March, with its
        // separator.
        assertTrue(view.contains(">February / March</span>"), view);
        // The stored value is already an entity and is shown escaped once, not twice.
        assertTrue(view.contains("<p>Set not found, displayed value was: Fish &amp; Chips</p>"), view);
        // The status option carries its colour as a data attribute next to its id and name.
        assertTrue(view.contains("<option value=\"" + light.get("Go!") + "\" data-color=\"#33D17A\" selected>Go!</option>"), view);
    }

    @Test
    void exportAndReadersGetStaticValues() throws Exception {
        // export output; a static lozenge for a reader without edit rights
        String pdf = ok(get(host, "/pages/viewpage.action?outputType=pdf&pageId=" + pageId, "alice"));
        // Export replaces menus with plain paragraphs of the chosen names, renders the status as a
        // coloured span, and leaves no select element.
        assertTrue(pdf.contains("<p>No</p><p>February</p>"), pdf);
        assertTrue(pdf.contains("background-color: #33D17A; color: black\">Go!</span>"), pdf);
        assertFalse(pdf.contains("<select"), pdf);
        // A user without edit rights gets the dropdown marked disabled and no status menu, while
        // an anonymous caller gets 403 for the page.
        String reader = ok(get(host, "/pages/viewpage.action?pageId=" + pageId, "bob"));
        assertTrue(reader.contains("edm-dropdown-menu edm-edit-disabled"), reader);
        assertFalse(reader.contains("edm-status-menu"), reader);
        assertEquals(403, get(host, "/pages/viewpage.action?pageId=" + pageId, null).statusCode());
    }

    @Test
    void editorShowsPlaceholderImages() throws Exception {
        String editor = ok(get(host, "/pages/editpage.action?pageId=" + pageId, "alice"));
        // In the editor, a macro is an image whose URL carries the displayed text as a query
        // parameter.
        assertTrue(editor.contains("<img src=\"/plugins/servlet/eps-easydropdownmenu/singleselect/placeholder?text=February&amp;"), editor);
        Matcher status = Pattern.compile("<img src=\"(/plugins/servlet/eps-easydropdownmenu/status/placeholder\\?[^\"]+)\"").matcher(editor);
        assertTrue(status.find(), editor);
        // The URL comes from HTML, so &amp; is turned back into & before the request; the
        // placeholder must answer as a PNG.
        HttpResponse<String> image = get(host, status.group(1).replace("&amp;", "&"), "alice");
        assertEquals(200, image.statusCode());
        assertEquals("image/png", image.headers().firstValue("Content-Type").orElse(""));
        // A user without edit rights gets 403 for the editor.
        assertEquals(403, get(host, "/pages/editpage.action?pageId=" + pageId, "bob").statusCode());
    }

    @Test
    void savingAPredefinedMacroChangesOnlyThatMacro() throws Exception {
        // A page of its own keeps the shared page unchanged for the other tests.
        long id = pages.createPage("DEV", "Status to save", body()).getId();
        // Template whose page id and macro id are filled in by formatted; it selects Stop in the
        // traffic light set.
        String input = "{\"pageId\":%d,\"macroId\":\"%s\",\"optionId\":\"" + light.get("Stop") + "\",\"currentOptionValue\":\"Stop\",\"silentUpdate\":false}";
        assertEquals(200, post(host, REST + "/page/update/predefined-macro", "alice", input.formatted(id, "st-1")).statusCode());
        String view = ok(get(host, "/pages/viewpage.action?pageId=" + id, "alice"));
        // Only the status macro changed: it shows Stop with its colour, while the Months macro
        // still shows February.
        assertTrue(view.contains("data-color=\"#E01B24\" selected>Stop</option>"), view);
        assertTrue(view.contains("selected>February</option>"), view);
        // A save with silentUpdate false stores a new page version, so the version goes from 1 to
        // 2.
        assertEquals(2, pages.getPage(id).getVersion());
        HttpResponse<String> unknown = post(host, REST + "/page/update/predefined-macro", "alice", input.formatted(id, "no-such-macro"));
        // An unknown macro id fails with 500 and a message; page id 0 and a user without edit
        // rights are refused with 403.
        assertEquals(500, unknown.statusCode());
        assertTrue(unknown.body().startsWith("Update failed because the macro Id on the Page doesn't match"), unknown.body());
        assertEquals(403, post(host, REST + "/page/update/predefined-macro", "alice", input.formatted(0, "st-1")).statusCode());
        assertEquals(403, post(host, REST + "/page/update/predefined-macro", "bob", input.formatted(id, "st-1")).statusCode());
    }

    @Test
    void savingAFreeTextMacroChangesItsValue() throws Exception {
        long id = pages.createPage("DEV", "Free text to save", body()).getId();
        // The option is sent padded with spaces, and the view below shows it selected as Yes.
        String input = "{\"pageId\":" + id + ",\"macroId\":\"free-1\",\"currentOption\":\" Yes \",\"silentUpdate\":true}";
        assertEquals(200, post(host, REST + "/page/update/non-predefined-macro", "alice", input).statusCode());
        assertTrue(ok(get(host, "/pages/viewpage.action?pageId=" + id, "alice")).contains("<option value=\"Yes\" selected>Yes</option>"));
        // With silentUpdate true the value changes but the page stays at version 1.
        assertEquals(1, pages.getPage(id).getVersion());
    }

    @Test
    void schemaOneMacrosAreMigratedThroughTheIdMappings() throws Exception {
        // Schema-one macros name their set and option by old keys. These mappings link the name
        // Months to the Months set id, and the key feb to the February option id.
        Version1MappingsDao mappings = host.plugin().create(Version1MappingsDao.class);
        mappings.saveSetIdMappings(Map.of("Months", months), "");
        mappings.saveOptionIdMappings(Map.of(months, Map.of("feb", month.get("February"))));
        long id = pages.createPage("DEV", "Old macros",
                macro("easy-dropdown-menu-predefined", "old-1", 1, "options", "Months", "current-option", "feb")
                + macro("easy-dropdown-menu-predefined", "old-2", 1, "options", "Unmapped", "current-option", "x")).getId();
        // The old Months macro renders through the mappings, with February selected.
        assertTrue(ok(get(host, "/pages/viewpage.action?pageId=" + id, "alice"))
                .contains("<option value=\"" + month.get("February") + "\" selected>February</option>"));
        String editor = ok(get(host, "/pages/editpage.action?pageId=" + id, "alice"));
        // The editor writes the mapped ids into the macro parameters; the macro with the unmapped
        // set Unmapped gets FAIL for both.
        assertTrue(editor.contains("set-id=" + months + "|option-id=" + month.get("February") + "\""), editor);
        assertTrue(editor.contains("set-id=FAIL|option-id=FAIL\""), editor);
    }

    @Test
    void permittedGroupsOfTheMacroLimitWhoMayChangeIt() throws Exception {
        // An editor outside the macro's permitted groups sees the dropdown disabled.
        long id = pages.createPage("DEV", "Restricted", macro("easy-dropdown-menu", "free-2", 2, "permitted-groups", "viewers")
                + macro("easy-dropdown-menu", "free-3", 2, "permitted-groups", "editors")).getId();
        String view = ok(get(host, "/pages/viewpage.action?pageId=" + id, "alice"));
        // The regexes look for a select whose class list holds the disabled class ahead of the
        // macro id: for the page's editor, free-2 is disabled and free-3 is not.
        assertTrue(Pattern.compile("<select class=\"[^\"]*edm-edit-disabled[^>]*data-macro-id=\"free-2\"").matcher(view).find(), view);
        assertFalse(Pattern.compile("<select class=\"[^\"]*edm-edit-disabled[^>]*data-macro-id=\"free-3\"").matcher(view).find(), view);
    }

    @Test
    void headCarriesTheLicenceAndOnlyAdminsSeeTheConfigLink() throws Exception {
        String admin = ok(get(host, "/pages/viewpage.action?pageId=" + pageId, "admin"));
        // Only the admin view holds the configuration link. The head ends with a licence meta tag
        // set to true, since the fixture starts the host with a licensed licence manager.
        assertTrue(admin.contains("<a id=\"edm-config-link\" href=\"/plugins/servlet/eps-easydropdownmenu/configure\">"), admin);
        assertTrue(admin.contains("<meta name=\"ajs-edm-licenced\" content=\"true\">\n</head>"), admin);
        assertFalse(ok(get(host, "/pages/viewpage.action?pageId=" + pageId, "alice")).contains("edm-config-link"));
    }

    /**
     * Fails with the body as message when the status is not 200; otherwise returns the body.
     */
    private static String ok(HttpResponse<String> response) {
        assertEquals(200, response.statusCode(), response.body());
        return response.body();
    }

    /**
     * Builds storage-format markup for one macro. The parameters are name and value in turn, so an
     * odd count throws at parameters[i + 1].
     */
    private static String macro(String name, String id, int schemaVersion, String... parameters) {
        StringBuilder macro = new StringBuilder("<ac:structured-macro ac:name=\"" + name + "\" ac:schema-version=\""
                + schemaVersion + "\" ac:macro-id=\"" + id + "\">");
        for (int i = 0; i < parameters.length; i += 2) {
            macro.append("<ac:parameter ac:name=\"").append(parameters[i]).append("\">").append(parameters[i + 1]).append("</ac:parameter>");
        }
        return macro.append("</ac:structured-macro>").toString();
    }

    /**
     * Reads the set in space DEV, where the test pages are created.
     */
    private static String setId(String kind, String name) throws Exception {
        return HostFixture.setId(host, kind, "DEV", name);
    }

    private static Map<String, String> options(String kind, String setId) throws Exception {
        return HostFixture.options(host, kind, setId);
    }
}
