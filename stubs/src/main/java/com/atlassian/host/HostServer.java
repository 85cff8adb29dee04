// Stand-in host: serves the plugin's REST resources, servlets and action, and the host's own
// pages, on 127.0.0.1 with HTTP Basic login against the site's users.
package com.atlassian.host;

import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.plugins.rest.api.security.annotation.AnonymousSiteAccess;

import com.fasterxml.jackson.jakarta.rs.json.JacksonJsonProvider;

import jakarta.servlet.DispatcherType;
import jakarta.servlet.Filter;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.container.ContainerRequestFilter;
import jakarta.ws.rs.container.ResourceInfo;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.Response;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.EnumSet;
import java.util.function.BiFunction;

import org.eclipse.jetty.ee10.servlet.FilterHolder;
import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.ee10.servlet.ServletHolder;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.servlet.ServletContainer;

public class HostServer {

    private final Server server;
    private final ServletContextHandler handler = new ServletContextHandler();

    /**
     * @param login checks a user name and password and gives the user, or null when they do not match
     */
    public HostServer(int port, BiFunction<String, String, ConfluenceUser> login) {
        server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        connector.setPort(port);
        server.addConnector(connector);
        handler.setContextPath("/");
        handler.addFilter(new FilterHolder((Filter) (request, response, chain) -> {
            HttpServletRequest req = (HttpServletRequest) request;
            HttpServletResponse resp = (HttpServletResponse) response;
            ConfluenceUser user = null;
            String header = req.getHeader("Authorization");
            if (header != null && header.startsWith("Basic ")) {
                String[] credentials = new String(Base64.getDecoder().decode(header.substring(6).trim()),
                        StandardCharsets.UTF_8).split(":", 2);
                user = credentials.length == 2 ? login.apply(credentials[0], credentials[1]) : null;
                if (user == null) {
                    resp.setHeader("WWW-Authenticate", "Basic realm=\"host\"");
                    resp.sendError(HttpServletResponse.SC_UNAUTHORIZED);
                    return;
                }
            }
            AuthenticatedUserThreadLocal.set(user);
            try {
                chain.doFilter(request, response);
            } finally {
                AuthenticatedUserThreadLocal.set(null);
            }
        }), "/*", EnumSet.of(DispatcherType.REQUEST));
        // Confluence shows a login form at this path; here the caller only gets a 401 asking for
        // HTTP Basic credentials.
        addServlet("/login.action", new HttpServlet() {
            @Override
            protected void service(HttpServletRequest req, HttpServletResponse resp) throws java.io.IOException {
                resp.setHeader("WWW-Authenticate", "Basic realm=\"host\"");
                resp.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Log in with HTTP Basic");
            }
        });
        server.setHandler(handler);
    }

    public void addServlet(String path, HttpServlet servlet) {
        handler.addServlet(new ServletHolder(servlet), path);
    }

    /** Serves the resources at /rest/{path}/{version}/..., with JSON through Jackson. */
    public void addRest(String path, String version, Iterable<Object> resources) {
        ResourceConfig config = new ResourceConfig();
        resources.forEach(config::register);
        config.property("jersey.config.server.wadl.disableWadl", true);
        config.register(JacksonJsonProvider.class);
        config.register(AnonymousAccessFilter.class);
        handler.addServlet(new ServletHolder(new ServletContainer(config)), "/rest" + path + "/" + version + "/*");
    }

    public HostServer start() throws Exception {
        server.start();
        return this;
    }

    public int port() {
        return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    public void join() throws InterruptedException {
        server.join();
    }

    public void stop() throws Exception {
        server.stop();
    }

    /** Turns anonymous callers away from resource methods that do not allow anonymous site access. */
    public static class AnonymousAccessFilter implements ContainerRequestFilter {
        @Context
        private ResourceInfo resourceInfo;

        @Override
        public void filter(jakarta.ws.rs.container.ContainerRequestContext request) {
            // Only this annotation on the method is checked, and no site setting for anonymous
            // access is read. Atlassian REST also lets anonymous callers through for
            // UnrestrictedAccess, and with AnonymousSiteAccess it does so only when the site
            // allows anonymous use.
            if (AuthenticatedUserThreadLocal.get() == null
                    && !resourceInfo.getResourceMethod().isAnnotationPresent(AnonymousSiteAccess.class)) {
                request.abortWith(Response.status(Response.Status.UNAUTHORIZED)
                        .header("WWW-Authenticate", "Basic realm=\"host\"").build());
            }
        }
    }
}
