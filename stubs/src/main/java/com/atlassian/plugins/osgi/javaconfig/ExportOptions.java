// Stand-in for the host's API: the interfaces a service is exported under.
package com.atlassian.plugins.osgi.javaconfig;

import java.util.List;

public class ExportOptions {
    private final List<Class<?>> interfaces;

    private ExportOptions(List<Class<?>> interfaces) {
        this.interfaces = interfaces;
    }

    public static ExportOptions as(Class<?>... interfaces) {
        return new ExportOptions(List.of(interfaces));
    }

    public List<Class<?>> getInterfaces() {
        return interfaces;
    }
}
