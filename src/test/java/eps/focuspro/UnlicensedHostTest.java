/*
 * Starts its own host from the stubs/site folder with a licence manager that answers no licence,
 * then checks that two licensed REST jobs refuse with 403 and that the copy service copies no
 * sets.
 */
package eps.focuspro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atlassian.host.Host;
import com.atlassian.host.UnlicensedPluginLicenseManager;
import com.atlassian.plugins.osgi.javaconfig.OsgiServices;

import eps.focuspro.edm.persistence.EdmCopyService;

import java.net.http.HttpResponse;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The program as started by the README: the host answers "no licence". */
class UnlicensedHostTest {

    private static Host host;

    @BeforeAll
    static void start() throws Exception {
        host = Host.start(0, Path.of("stubs/site"), new UnlicensedPluginLicenseManager());
    }

    @AfterAll
    static void stop() throws Exception {
        host.stop();
    }

    @Test
    void licensedJobsAnswerWithTheLicenceText() throws Exception {
        HttpResponse<String> response = HostFixture.get(host, "/rest/easydropdownmenu/1.0/edm/license/valid", "admin");
        assertEquals(403, response.statusCode());
        // The refusal carries the licence message in its body, not just the status.
        assertTrue(response.body().contains("Please check your license for validity."), response.body());
        // A save job with a well-formed body is refused too, so the 403 comes from the licence and
        // not from the input.
        assertEquals(403, HostFixture.post(host, "/rest/easydropdownmenu/1.0/edm/save/statusSpaceSettings", "admin",
                "{\"spaceKey\":\"DEV\",\"groupList\":\"[]\",\"cssClasses\":\"[]\"}").statusCode());
    }

    @Test
    void copyServiceCopiesNothing() {
        // Copying the DEV sets to OPS gives an empty collection.
        assertTrue(OsgiServices.lookup(EdmCopyService.class).copyEdmSets("DEV", "OPS").isEmpty());
    }
}
