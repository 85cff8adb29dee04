// Stand-in host service: the site (users, groups, spaces, pages) read from <folder>/site.json, with its services.
package com.atlassian.host;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

public class Site {

    /** A user of site.json. */
    public record User(String name, String password, List<String> groups, boolean admin) {
        public User {
            groups = groups == null ? List.of() : List.copyOf(groups);
        }
    }

    /** A space of site.json with the groups that hold each right. */
    public record SpaceRules(String key, String name, List<String> adminGroups, List<String> editGroups,
                             List<String> viewGroups, boolean anonymousView) {
        public SpaceRules {
            adminGroups = adminGroups == null ? List.of() : List.copyOf(adminGroups);
            editGroups = editGroups == null ? List.of() : List.copyOf(editGroups);
            viewGroups = viewGroups == null ? List.of() : List.copyOf(viewGroups);
        }
    }

    /** A page of site.json; file is relative to the site folder and holds the storage format. */
    record PageEntry(long id, String space, String title, String file) {
    }

    private record SiteJson(List<User> users, List<SpaceRules> spaces, List<PageEntry> pages) {
    }

    private final MemoryUserManager userManager;
    private final MemoryGroupManager groupManager;
    private final MemorySpaceManager spaceManager;
    private final SitePermissionManager permissionManager;
    private final MemoryPageManager pageManager;
    private final SimpleSettingsManager settingsManager = new SimpleSettingsManager("http://127.0.0.1");
    private final SimpleLoginUriProvider loginUriProvider = new SimpleLoginUriProvider();
    private final ThreadLongRunningTaskManager longRunningTaskManager = new ThreadLongRunningTaskManager();

    private Site(List<User> users, List<SpaceRules> spaces) {
        userManager = new MemoryUserManager(users);
        groupManager = new MemoryGroupManager(users, spaces);
        spaceManager = new MemorySpaceManager(spaces);
        permissionManager = new SitePermissionManager(userManager, spaceManager);
        pageManager = new MemoryPageManager(spaceManager);
    }

    public static Site load(Path folder) {
        SiteJson json;
        try (Reader reader = Files.newBufferedReader(folder.resolve("site.json"), StandardCharsets.UTF_8)) {
            json = new Gson().fromJson(reader, SiteJson.class);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read " + folder.resolve("site.json"), e);
        }
        Site site = new Site(json.users() == null ? List.of() : json.users(),
                json.spaces() == null ? List.of() : json.spaces());
        for (PageEntry entry : json.pages() == null ? List.<PageEntry>of() : json.pages()) {
            try {
                String body = Files.readString(folder.resolve(entry.file()), StandardCharsets.UTF_8);
                site.pageManager.addPage(entry.id(), entry.space(), entry.title(), body);
            } catch (IOException e) {
                throw new UncheckedIOException("Cannot read page file " + entry.file(), e);
            }
        }
        return site;
    }

    public MemoryUserManager userManager() {
        return userManager;
    }

    public MemoryGroupManager groupManager() {
        return groupManager;
    }

    public MemorySpaceManager spaceManager() {
        return spaceManager;
    }

    public SitePermissionManager permissionManager() {
        return permissionManager;
    }

    public MemoryPageManager pageManager() {
        return pageManager;
    }

    public SimpleSettingsManager settingsManager() {
        return settingsManager;
    }

    public SimpleLoginUriProvider loginUriProvider() {
        return loginUriProvider;
    }

    public ThreadLongRunningTaskManager longRunningTaskManager() {
        return longRunningTaskManager;
    }

    /** Sets the base URL the settings give, e.g. http://127.0.0.1:8090. */
    public void setBaseUrl(String baseUrl) {
        settingsManager.setBaseUrl(baseUrl);
    }
}
