// Stand-in host: builds the host services, registers them for the plugin, loads the plugin and
// serves it over HTTP.
package com.atlassian.host;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.bandana.BandanaManager;
import com.atlassian.beehive.ClusterLockService;
import com.atlassian.cache.CacheManager;
import com.atlassian.confluence.api.service.accessmode.AccessModeService;
import com.atlassian.confluence.content.service.SpaceService;
import com.atlassian.confluence.pages.DraftsTransitionHelper;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.plugin.services.VelocityHelperService;
import com.atlassian.confluence.search.ConfluenceIndexer;
import com.atlassian.confluence.search.v2.SearchManager;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.setup.settings.SettingsManager;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.util.longrunning.LongRunningTaskManager;
import com.atlassian.confluence.xhtml.api.XhtmlContent;
import com.atlassian.migration.app.tracker.CloudMigrationAccessor;
import com.atlassian.plugins.osgi.javaconfig.OsgiServices;
import com.atlassian.sal.api.auth.LoginUriProvider;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.sal.api.transaction.TransactionTemplate;
import com.atlassian.sal.api.user.UserManager;
import com.atlassian.soy.renderer.SoyTemplateRenderer;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.user.GroupManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.Map;

import org.osgi.framework.ServiceRegistration;

public class Host {

    private final PluginLoader plugin;
    private final HostServer server;
    private final Map<Class<?>, Object> services;

    private Host(PluginLoader plugin, HostServer server, Map<Class<?>, Object> services) {
        this.plugin = plugin;
        this.server = server;
        this.services = services;
    }

    /** Starts the host on 127.0.0.1 (port 0: a free port) with the site of the folder. */
    public static Host start(int port, Path siteFolder, PluginLicenseManager licenseManager) throws Exception {
        Site site = Site.load(siteFolder);
        MemoryPageManager pages = site.pageManager();
        JsoupXhtmlContent xhtmlContent = new JsoupXhtmlContent();
        MemorySearchIndex index = new MemorySearchIndex(pages);
        VelocityTemplates velocity = new VelocityTemplates();
        HostServer server = new HostServer(port, site.userManager()::login);

        Map<Class<?>, Object> services = new java.util.LinkedHashMap<>();
        services.put(ActiveObjects.class, new H2ActiveObjects());
        services.put(PluginLicenseManager.class, licenseManager);
        services.put(UserManager.class, site.userManager());
        services.put(SettingsManager.class, site.settingsManager());
        services.put(LoginUriProvider.class, site.loginUriProvider());
        services.put(PluginSettingsFactory.class, new MemoryPluginSettingsFactory());
        services.put(GroupManager.class, site.groupManager());
        services.put(SearchManager.class, index);
        services.put(ConfluenceIndexer.class, index);
        services.put(TransactionTemplate.class, new SimpleTransactionTemplate());
        services.put(ClusterLockService.class, new MemoryClusterLockService());
        services.put(AccessModeService.class, new SimpleAccessModeService());
        services.put(BandanaManager.class, new MemoryBandanaManager());
        services.put(SpaceManager.class, site.spaceManager());
        services.put(SpaceService.class, site.spaceManager());
        services.put(PageManager.class, pages);
        services.put(DraftsTransitionHelper.class, pages);
        services.put(PermissionManager.class, site.permissionManager());
        services.put(XhtmlContent.class, xhtmlContent);
        services.put(LongRunningTaskManager.class, site.longRunningTaskManager());
        services.put(VelocityHelperService.class, velocity);
        services.put(CacheManager.class, new MemoryCacheManager());
        // Like the host's service imports, each registered service shows only its own interface.
        services.forEach((type, service) -> OsgiServices.register(type, Proxy.newProxyInstance(
                Host.class.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
                    try {
                        return method.invoke(service, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                })));

        PluginLoader plugin = new PluginLoader("atlassian-plugin.xml");
        services.put(SoyTemplateRenderer.class, new ClosureSoyRenderer(plugin.webResources));
        OsgiServices.register(SoyTemplateRenderer.class, services.get(SoyTemplateRenderer.class));
        plugin.load();
        // Services the plugin exports are published once its context has started.
        plugin.context.getBeansOfType(ServiceRegistration.class);

        index.setExtractors(plugin.extractors);
        index.indexAll(pages.getPages());
        // Saved pages are re-indexed through a save listener, whereas Confluence queues index
        // changes and applies them in the background.
        pages.addSaveListener(index::reIndex);
        FileCloudMigrationGateway gateway = new FileCloudMigrationGateway(
                Path.of(System.getProperty("host.appdata", "target/app-data")), site.spaceManager());
        CloudMigrationAccessor.setCloudMigrationGateway(gateway);

        server.addRest(plugin.restPath, plugin.restVersion, plugin.restResources);
        plugin.servlets.forEach((pattern, servlet) -> server.addServlet("/plugins/servlet" + pattern, servlet));
        plugin.actions.forEach((url, def) -> server.addServlet(url, new ActionServlet(plugin, def,
                site.permissionManager(), site.spaceManager(), velocity)));
        PageViewServlet pageView = new PageViewServlet(plugin, pages, site.permissionManager(), xhtmlContent);
        server.addServlet("/pages/viewpage.action", pageView);
        // The edit path is served by the same servlet as the view path, whereas in Confluence it
        // opens the page editor.
        server.addServlet("/pages/editpage.action", pageView);
        server.addServlet("/rest/api/search", new CqlSearchServlet(plugin, index, site.permissionManager()));
        server.addServlet("/admin/cloud-migration", new CloudMigrationServlet(gateway, site.permissionManager()));
        server.start();
        // The base URL comes from the port actually bound, so with port 0 it is known only after
        // start; in Confluence it is an administrator setting.
        site.setBaseUrl("http://127.0.0.1:" + server.port());
        return new Host(plugin, server, services);
    }

    public int port() {
        return server.port();
    }

    public PluginLoader plugin() {
        return plugin;
    }

    /** The host's own implementation of a service interface. */
    public <T> T service(Class<T> apiInterface) {
        return apiInterface.cast(services.get(apiInterface));
    }

    public void join() throws InterruptedException {
        server.join();
    }

    public void stop() throws Exception {
        server.stop();
        plugin.context.close();
    }
}
