// Stand-in host: the start command. Settings: -Dhost.port (default 8090), -Dhost.site (the site's
// data folder, default stubs/site), -Dhost.appdata (where cloud migrations store app data).
package com.atlassian.host;

import java.nio.file.Path;

public class HostMain {

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        Host host = Host.start(Integer.getInteger("host.port", 8090),
                Path.of(System.getProperty("host.site", "stubs/site")), new UnlicensedPluginLicenseManager());
        System.out.println("Host started on http://127.0.0.1:" + host.port());
        host.join();
    }
}
