// Stand-in for the host's API: imports and exports services through a static in-memory registry.
package com.atlassian.plugins.osgi.javaconfig;

import java.util.Dictionary;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.springframework.beans.factory.FactoryBean;

public final class OsgiServices {
    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    private OsgiServices() {
    }

    /** For the host: registers a service under a type. */
    public static void register(Class<?> type, Object service) {
        if (!type.isInstance(service)) {
            throw new IllegalArgumentException(service + " is not a " + type.getName());
        }
        SERVICES.put(type, service);
    }

    /** The registered service of that type, or null. */
    public static <T> T lookup(Class<T> type) {
        return type.cast(SERVICES.get(type));
    }

    /** The registered service of that type; IllegalStateException when there is none. */
    public static <T> T importOsgiService(Class<T> type) {
        T service = lookup(type);
        if (service == null) {
            throw new IllegalStateException("No service registered for " + type.getName());
        }
        return service;
    }

    /** Registers the service under the options' interfaces when the factory's object is asked for. */
    @SuppressWarnings("rawtypes")
    public static FactoryBean<ServiceRegistration> exportOsgiService(Object service, ExportOptions options) {
        return new FactoryBean<>() {
            @Override
            public ServiceRegistration getObject() {
                for (Class<?> type : options.getInterfaces()) {
                    register(type, service);
                }
                return new ServiceRegistration<Object>() {
                    @Override
                    public ServiceReference<Object> getReference() {
                        throw new UnsupportedOperationException("no service references in the stand-in");
                    }

                    @Override
                    public void setProperties(Dictionary<String, ?> properties) {
                    }

                    @Override
                    public void unregister() {
                        for (Class<?> type : options.getInterfaces()) {
                            SERVICES.remove(type, service);
                        }
                    }
                };
            }

            @Override
            public Class<?> getObjectType() {
                return ServiceRegistration.class;
            }
        };
    }
}
