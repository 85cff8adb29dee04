// Stand-in host: serves a declared xwork action behind the space-admin check and renders the view of its result.
package com.atlassian.host;

import com.atlassian.confluence.plugin.services.VelocityHelperService;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.spaces.actions.SpaceAdminAction;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.struts.httpmethod.HttpMethod;
import com.atlassian.struts.httpmethod.PermittedMethods;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class ActionServlet extends HttpServlet {

    private final PluginLoader plugin;
    private final PluginLoader.ActionDef def;
    private final PermissionManager permissionManager;
    private final SpaceManager spaceManager;
    private final VelocityHelperService velocity;

    public ActionServlet(PluginLoader plugin, PluginLoader.ActionDef def, PermissionManager permissionManager,
                         SpaceManager spaceManager, VelocityHelperService velocity) {
        this.plugin = plugin;
        this.def = def;
        this.permissionManager = permissionManager;
        this.spaceManager = spaceManager;
        this.velocity = velocity;
    }

    @Override
    protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        ConfluenceUser user = AuthenticatedUserThreadLocal.get();
        if (user == null) {
            String query = req.getQueryString();
            String back = req.getRequestURL() + (query == null ? "" : "?" + query);
            resp.sendRedirect(new SimpleLoginUriProvider().getLoginUri(URI.create(back)).toASCIIString());
            return;
        }
        String spaceKey = req.getParameter("spaceKey");
        Space space = spaceKey == null ? null : spaceManager.getSpace(spaceKey);
        if (space == null) {
            resp.sendError(HttpServletResponse.SC_NOT_FOUND, "No space " + spaceKey);
            return;
        }
        if (!permissionManager.hasPermission(user, Permission.ADMINISTER, space)) {
            resp.sendError(HttpServletResponse.SC_FORBIDDEN, "Space administration rights required");
            return;
        }
        Method execute;
        try {
            execute = def.actionClass().getMethod("execute");
        } catch (NoSuchMethodException e) {
            throw new ServletException(def.actionClass().getName() + " has no execute()", e);
        }
        PermittedMethods permitted = execute.getAnnotation(PermittedMethods.class);
        if (permitted != null && Arrays.stream(permitted.value()).map(HttpMethod::name).noneMatch(req.getMethod()::equals)) {
            resp.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
            return;
        }
        // Unlike Struts, whose parameters interceptor sets request parameters on the action
        // through its setters before execute(), this stub sets none, so the action can only read
        // them from getActiveRequest().
        Object action = plugin.create(def.actionClass());
        String result;
        SpaceAdminAction.setActiveRequest(req);
        try {
            result = (String) execute.invoke(action);
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new ServletException("Action " + def.actionClass().getName() + " failed", e.getCause() == null ? e : e.getCause());
        } finally {
            // The request is cleared before the view renders, so a getActiveRequest() call made
            // from the template gives null here, while in the real host the request stays
            // available during rendering.
            SpaceAdminAction.setActiveRequest(null);
        }
        String view = def.views().get(result);
        if (view == null) {
            throw new ServletException("No view for result " + result + " of " + def.actionClass().getName());
        }
        Map<String, Object> context = new HashMap<>();
        context.put("action", action);
        resp.setContentType("text/html;charset=UTF-8");
        resp.getWriter().write(velocity.getRenderedTemplate(view.replaceFirst("^/", ""), context));
    }
}
