// Stand-in host service: SoyTemplateRenderer compiling a web-resource's .soy files with Closure Templates.
package com.atlassian.host;

import com.atlassian.soy.renderer.SoyTemplateRenderer;

import com.google.template.soy.SoyFileSet;
import com.google.template.soy.jbcsrc.api.SoySauce;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ClosureSoyRenderer implements SoyTemplateRenderer {

    private final Map<String, List<String>> webResources;
    private final Map<String, SoySauce> compiled = new ConcurrentHashMap<>();

    /** @param webResources "pluginKey:key" -> resource locations, as PluginLoader.webResources */
    public ClosureSoyRenderer(Map<String, List<String>> webResources) {
        this.webResources = webResources;
    }

    @Override
    public void render(Appendable out, String webResourceKey, String templateName, Map<String, Object> data)
            throws IOException {
        SoySauce sauce = compiled.computeIfAbsent(webResourceKey, this::compile);
        Map<String, Object> soyData = new LinkedHashMap<>();
        data.forEach((key, value) -> soyData.put(key, toSoy(value)));
        sauce.renderTemplate(templateName).setData(soyData).renderHtml(out).assertDone();
    }

    private SoySauce compile(String webResourceKey) {
        List<String> locations = webResources.get(webResourceKey);
        if (locations == null) {
            throw new IllegalArgumentException("No web resource " + webResourceKey);
        }
        SoyFileSet.Builder files = SoyFileSet.builder();
        for (String location : locations) {
            if (!location.endsWith(".soy")) {
                continue;
            }
            // Each .soy location is looked up on this class's own class loader, with its leading
            // slash dropped, rather than in the plugin that declares the web resource. The
            // compiled set is kept per key for the renderer's lifetime.
            URL url = getClass().getClassLoader().getResource(location.replaceFirst("^/", ""));
            if (url == null) {
                throw new IllegalArgumentException("No resource " + location + " of " + webResourceKey);
            }
            files.add(url);
        }
        return files.build().compileTemplates();
    }

    /** Soy takes strings, numbers, booleans, maps and lists: other objects become maps of their getters. */
    private static Object toSoy(Object value) {
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Enum<?> e) {
            return e.name();
        }
        if (value instanceof Map<?, ?> map) {
            Map<String, Object> result = new LinkedHashMap<>();
            map.forEach((k, v) -> result.put(String.valueOf(k), toSoy(v)));
            return result;
        }
        if (value instanceof Iterable<?> items) {
            List<Object> result = new ArrayList<>();
            items.forEach(item -> result.add(toSoy(item)));
            return result;
        }
        if (value.getClass().isArray()) {
            List<Object> result = new ArrayList<>();
            for (int i = 0; i < java.lang.reflect.Array.getLength(value); i++) {
                result.add(toSoy(java.lang.reflect.Array.get(value, i)));
            }
            return result;
        }
        try {
            Map<String, Object> result = new LinkedHashMap<>();
            for (PropertyDescriptor property : Introspector.getBeanInfo(value.getClass(), Object.class)
                    .getPropertyDescriptors()) {
                if (property.getReadMethod() != null) {
                    result.put(property.getName(), toSoy(property.getReadMethod().invoke(value)));
                }
            }
            return result;
        } catch (IntrospectionException | IllegalAccessException | InvocationTargetException e) {
            throw new IllegalArgumentException("Cannot pass " + value.getClass().getName() + " to Soy", e);
        }
    }
}
