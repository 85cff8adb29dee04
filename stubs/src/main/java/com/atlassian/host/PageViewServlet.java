// Stand-in host: the page view (/pages/viewpage.action) and the page editor (/pages/editpage.action).
package com.atlassian.host;

import com.atlassian.confluence.content.render.xhtml.DefaultConversionContext;
import com.atlassian.confluence.content.render.xhtml.XhtmlException;
import com.atlassian.confluence.core.DefaultSaveContext;
import com.atlassian.confluence.macro.EditorImagePlaceholder;
import com.atlassian.confluence.macro.ImagePlaceholder;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.xhtml.MacroMigration;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;
import com.atlassian.confluence.renderer.PageContext;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.xhtml.api.MacroDefinition;
import com.atlassian.plugin.web.api.model.WebPanel;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import static com.atlassian.confluence.util.HtmlUtil.htmlEncode;

/**
 * GET ?pageId=N[&outputType=display|preview|pdf|word|email|...]. A request URI ending in
 * editpage.action gives the editor (EDIT permission), any other the view (VIEW permission); a POST
 * to editpage.action saves the page (EDIT permission). Without
 * the permission: 403, anonymous callers included. Unknown page: 404.
 */
public class PageViewServlet extends HttpServlet {
    private final PluginLoader plugin;
    private final PageManager pageManager;
    private final PermissionManager permissionManager;
    private final JsoupXhtmlContent storage;

    public PageViewServlet(PluginLoader plugin, PageManager pageManager, PermissionManager permissionManager,
                           JsoupXhtmlContent storage) {
        this.plugin = plugin;
        this.pageManager = pageManager;
        this.permissionManager = permissionManager;
        this.storage = storage;
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        boolean editor = req.getRequestURI().endsWith("/editpage.action");
        Page page = permittedPage(req, resp, editor ? Permission.EDIT : Permission.VIEW);
        if (page == null) {
            return;
        }
        String outputType = req.getParameter("outputType") == null ? "display" : req.getParameter("outputType");
        String content;
        try {
            content = render(page.getBodyAsString(), page, editor ? "preview" : outputType, editor);
        } catch (XhtmlException e) {
            resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Unreadable page body: " + e.getMessage());
            return;
        }
        Map<String, Object> context = new HashMap<>();
        context.put("page", page);
        context.put("user", AuthenticatedUserThreadLocal.get());
        StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>")
                .append(htmlEncode(page.getDisplayTitle())).append("</title>\n");
        for (WebPanel panel : plugin.webPanels) {
            html.append(panel.getHtml(context)).append('\n');
        }
        html.append("</head><body data-page-id=\"").append(page.getId()).append("\" data-space-key=\"")
                .append(htmlEncode(page.getSpaceKey())).append("\">\n<nav>");
        // Web-item conditions get an empty context here, with no page, space or user, unlike
        // Confluence, which fills the context for the page being shown.
        WebInterfaceContext webContext = new WebInterfaceContext() { };
        for (PluginLoader.WebItem item : plugin.webItems) {
            if (item.condition() == null || item.condition().evaluate(webContext)) {
                html.append("<a id=\"").append(htmlEncode(item.key())).append("\" href=\"")
                        .append(htmlEncode(item.link())).append("\">").append(htmlEncode(item.label())).append("</a>");
            }
        }
        html.append("</nav>\n<h1>").append(htmlEncode(page.getDisplayTitle())).append("</h1>\n<div id=\"")
                .append(editor ? "editor" : "main-content").append("\">").append(content).append("</div>\n</body></html>\n");
        resp.setContentType("text/html;charset=UTF-8");
        resp.getWriter().write(html.toString());
    }

    /**
     * The editor's save: the request body is the page's new storage format. It becomes a new version
     * of the page, then the caller is sent to the page view (303).
     */
    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        if (!req.getRequestURI().endsWith("/editpage.action")) {
            resp.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
            return;
        }
        // Read before any parameter, so that a form content type does not consume the body.
        String body = new String(req.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        Page page = permittedPage(req, resp, Permission.EDIT);
        if (page == null) {
            return;
        }
        pageManager.saveNewVersion(page, saved -> saved.setBodyAsString(body), new DefaultSaveContext.Builder().build());
        resp.setStatus(HttpServletResponse.SC_SEE_OTHER);
        resp.setHeader("Location", req.getContextPath() + "/pages/viewpage.action?pageId=" + page.getId());
    }

    /** The page of the pageId parameter if the caller holds the permission on it; else 404 or 403 is sent and null returned. */
    private Page permittedPage(HttpServletRequest req, HttpServletResponse resp, Permission permission) throws IOException {
        Page page;
        try {
            page = pageManager.getPage(Long.parseLong(req.getParameter("pageId")));
        } catch (NumberFormatException e) {
            page = null;
        }
        if (page == null) {
            resp.sendError(HttpServletResponse.SC_NOT_FOUND, "Page not found");
        } else if (!permissionManager.hasPermission(AuthenticatedUserThreadLocal.get(), permission, page)) {
            // Anonymous callers get 403 here too, whereas Confluence sends them to the login page.
            resp.sendError(HttpServletResponse.SC_FORBIDDEN, "No permission for this page");
            page = null;
        }
        return page;
    }

    /** The storage format with each macro, nested ones included, replaced by its view or editor form. */
    private String render(String xhtml, Page page, String outputType, boolean editor) throws XhtmlException {
        try {
            return storage.replaceMacros(xhtml, definition -> {
                try {
                    return renderMacro(definition, page, outputType, editor);
                } catch (XhtmlException e) {
                    throw new IllegalStateException(e);
                }
            });
        } catch (IllegalStateException e) {
            if (e.getCause() instanceof XhtmlException cause) {
                throw cause;
            }
            throw e;
        }
    }

    private String renderMacro(MacroDefinition definition, Page page, String outputType, boolean editor)
            throws XhtmlException {
        String name = definition.getName();
        Macro macro = plugin.macros.get(name);
        if (macro == null) {
            // Not a plugin macro (e.g. a page-properties "details" table): its body, rendered.
            String body = definition.getStorageBodyStream();
            return "<div data-macro-name=\"" + htmlEncode(name) + "\">"
                    + (body == null ? "" : render(body, page, outputType, editor)) + "</div>";
        }
        DefaultConversionContext context =
                new DefaultConversionContext(page, page.getSpaceKey(), outputType, new PageContext(page));
        MacroMigration migration = plugin.migrators.get(name);
        if (migration != null && definition.getSchemaVersion() < plugin.macroSchemaVersions.getOrDefault(name, 1)) {
            definition = migration.migrate(definition, context);
        }
        context.setProperty("macroDefinition", definition);
        try {
            if (!editor) {
                return macro.execute(definition.getParameters(), definition.getStorageBodyStream(), context);
            }
            String attributes = " data-macro-name=\"" + htmlEncode(name) + "\" data-macro-id=\""
                    + htmlEncode(definition.getMacroIdentifier().map(id -> id.getId()).orElse(""))
                    + "\" data-macro-schema-version=\"" + definition.getSchemaVersion()
                    + "\" data-macro-parameters=\"" + htmlEncode(definition.getParameters().entrySet().stream()
                    .map(p -> p.getKey() + "=" + p.getValue()).collect(Collectors.joining("|"))) + "\"";
            if (macro instanceof EditorImagePlaceholder placeholder) {
                ImagePlaceholder image = placeholder.getImagePlaceholder(definition.getParameters(), context);
                return "<img src=\"" + htmlEncode(image.getUrl()) + "\" width=\"" + image.getDimensions().getWidth()
                        + "\" height=\"" + image.getDimensions().getHeight() + "\"" + attributes + ">";
            }
            return "<span" + attributes + ">" + htmlEncode(name) + "</span>";
        } catch (RuntimeException e) {
            return "<div class=\"macro-error\" data-macro-name=\"" + htmlEncode(name) + "\">Error rendering macro '"
                    + htmlEncode(name) + "': " + htmlEncode(String.valueOf(e.getMessage())) + "</div>";
        }
    }
}
