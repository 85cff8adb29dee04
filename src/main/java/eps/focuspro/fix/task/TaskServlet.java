/*
 * Serves an admin-only HTML page by rendering a Soy template from a plugin web resource. doGet
 * first runs enforcePermissions. That method redirects anonymous users to login, sends 404 to
 * non-admins, and does nothing for admins. doGet then checks whether the response is already
 * committed to decide whether it may still render.
 */
package eps.focuspro.fix.task;

import com.atlassian.sal.api.auth.LoginUriProvider;
import com.atlassian.sal.api.user.UserKey;
import com.atlassian.sal.api.user.UserManager;
import com.atlassian.soy.renderer.SoyTemplateRenderer;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskServlet extends HttpServlet {
    private final SoyTemplateRenderer soyTemplateRenderer;
    private static final Logger log = LoggerFactory.getLogger(TaskServlet.class);
    private UserManager userManager;
    private LoginUriProvider loginUriProvider;


    public TaskServlet(SoyTemplateRenderer soyTemplateRenderer,UserManager userManager, LoginUriProvider loginUriProvider) {
        this.soyTemplateRenderer = soyTemplateRenderer;
        this.userManager = userManager;
        this.loginUriProvider = loginUriProvider;
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) {

        try {
            // An IOException while sending the redirect or error is logged and ends the request.
            enforcePermissions(req,resp);
        } catch (Exception e) {
            log.warn("Error enforcing Permissions",e);
            return;
        }
        // sendRedirect and sendError commit the response, so a committed response means access was
        // refused and nothing more may be written.
        if (resp.isCommitted()) {
            return;
        }
        resp.setContentType("text/html;charset=UTF-8");

        final String webResource = "eps.focuspro.EasyDropdownMenu:edm-duplication-bug-webresource";
        final String EDM_BUG_RESOLVE_TEMPLATE = "Confluence.Edm.Bug.doGet";
        Map<String, Object> data = new HashMap<>();
        data.put("context_path", req.getContextPath());
        try {
            soyTemplateRenderer.render(resp.getWriter(), webResource, EDM_BUG_RESOLVE_TEMPLATE, data);
        } catch (Exception e) {
            log.error("Error in Task Servlet", e);
        }
    }

    private void enforcePermissions(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        UserKey userKey = userManager.getRemoteUserKey(req);
        if (Objects.isNull(userKey)) {
            // The login URI carries the current request URL as its return target.
            resp.sendRedirect(loginUriProvider.getLoginUri(URI.create(req.getRequestURL()
                    .toString()))
                    .toASCIIString());
        } else if (!userManager.isAdmin(userKey)) {
            // Non-admins get 404 rather than 403, so the page appears not to exist for them.
            resp.sendError(HttpServletResponse.SC_NOT_FOUND);
        }
    }
}
