// Stand-in host: starts a cloud app-data migration for given spaces and gives back the app data written.
package com.atlassian.host;

import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.migration.app.tracker.CloudMigrationAccessor;
import com.atlassian.migration.app.tracker.CloudMigrationListenerV1;
import com.atlassian.migration.app.tracker.MigrationDetailsV1;

import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** POST ?spaceKeys=DEV,OPS starts a migration; GET ?transferId=..[&label=..] answers its app data. Global admins only. */
public class CloudMigrationServlet extends HttpServlet {

    private final FileCloudMigrationGateway gateway;
    private final PermissionManager permissionManager;

    public CloudMigrationServlet(FileCloudMigrationGateway gateway, PermissionManager permissionManager) {
        this.gateway = gateway;
        this.permissionManager = permissionManager;
    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        if (!admin(resp)) {
            return;
        }
        String param = req.getParameter("spaceKeys");
        List<String> spaceKeys = param == null ? List.of()
                : Arrays.stream(param.split(",")).map(String::trim).filter(k -> !k.isEmpty()).toList();
        String transferId = UUID.randomUUID().toString();
        try {
            gateway.startMigration(transferId, spaceKeys);
        } catch (IllegalArgumentException e) {
            resp.sendError(HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
            return;
        }
        for (CloudMigrationListenerV1 listener : CloudMigrationAccessor.getRegisteredListeners()) {
            // Listeners run synchronously inside this request, so the app data files already exist
            // when the answer is built. They get an empty MigrationDetailsV1, whereas the real
            // migration assistant calls them asynchronously with the migration's details filled
            // in.
            listener.onStartAppMigration(transferId, new MigrationDetailsV1());
        }
        List<Path> files = gateway.appDataFiles(transferId);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("transferId", transferId);
        answer.put("file", files.isEmpty() ? null : files.get(0).toAbsolutePath().toString());
        resp.setContentType("application/json;charset=UTF-8");
        new ObjectMapper().writeValue(resp.getOutputStream(), answer);
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        if (!admin(resp)) {
            return;
        }
        String transferId = req.getParameter("transferId");
        String label = req.getParameter("label");
        if (transferId == null || transferId.isBlank() || transferId.contains("/") || transferId.contains("..")) {
            resp.sendError(HttpServletResponse.SC_BAD_REQUEST, "transferId required");
            return;
        }
        List<Path> files = gateway.appDataFiles(transferId);
        if (label != null) {
            Path wanted = gateway.appDataFile(transferId, label);
            files = files.stream().filter(wanted::equals).toList();
        }
        if (files.isEmpty()) {
            resp.sendError(HttpServletResponse.SC_NOT_FOUND, "No app data for " + transferId);
            return;
        }
        if (files.size() > 1) {
            resp.sendError(HttpServletResponse.SC_BAD_REQUEST, "Several app data files; name a label: " + files);
            return;
        }
        resp.setContentType("application/json;charset=UTF-8");
        resp.getOutputStream().write(Files.readAllBytes(files.get(0)));
    }

    /** Anonymous callers get 401, users who are not global admins 403. */
    private boolean admin(HttpServletResponse resp) throws IOException {
        ConfluenceUser user = AuthenticatedUserThreadLocal.get();
        if (user == null) {
            resp.setHeader("WWW-Authenticate", "Basic realm=\"host\"");
            resp.sendError(HttpServletResponse.SC_UNAUTHORIZED);
            return false;
        }
        if (!permissionManager.isConfluenceAdministrator(user)) {
            resp.sendError(HttpServletResponse.SC_FORBIDDEN, "Global administration rights required");
            return false;
        }
        return true;
    }
}
