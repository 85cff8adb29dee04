// Stand-in host: loads atlassian-plugin.xml, starts the plugin's Spring context from the
// configuration it names, and creates every declared module through that context.
package com.atlassian.host;

import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.xhtml.MacroMigration;
import com.atlassian.confluence.plugin.descriptor.web.conditions.BaseConfluenceCondition;
import com.atlassian.confluence.plugins.index.api.Extractor2;
import com.atlassian.plugin.web.api.model.WebPanel;

import jakarta.servlet.http.HttpServlet;
import jakarta.ws.rs.Path;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AnnotationTypeFilter;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PluginLoader {

    /** A declared web-item: its link, its label and the condition that shows it. */
    public record WebItem(String key, String link, String label, BaseConfluenceCondition condition) {}

    /** A declared xwork action: its class and the view of each result name. */
    public record ActionDef(Class<?> actionClass, Map<String, String> views) {}

    public final String pluginKey;
    public final AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
    public final Map<String, Macro> macros = new LinkedHashMap<>();
    public final Map<String, Integer> macroSchemaVersions = new LinkedHashMap<>();
    public final Map<String, MacroMigration> migrators = new LinkedHashMap<>();
    public final Map<String, HttpServlet> servlets = new LinkedHashMap<>();
    public final Map<String, ActionDef> actions = new LinkedHashMap<>();
    public final Map<String, List<String>> webResources = new LinkedHashMap<>();
    public final List<WebItem> webItems = new ArrayList<>();
    public final List<WebPanel> webPanels = new ArrayList<>();
    public final List<Extractor2> extractors = new ArrayList<>();
    public final Map<String, Object> cqlFields = new LinkedHashMap<>();
    public final List<Object> restResources = new ArrayList<>();
    public String restPath;
    public String restVersion;

    private final Document descriptor;

    public PluginLoader(String descriptorResource) throws Exception {
        try (InputStream in = getClass().getClassLoader().getResourceAsStream(descriptorResource)) {
            if (in == null) {
                throw new IllegalStateException("No plugin descriptor " + descriptorResource);
            }
            descriptor = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        }
        pluginKey = descriptor.getDocumentElement().getAttribute("key");
    }

    /** Starts the Spring context and creates the modules; host services must be registered first. */
    public PluginLoader load() throws Exception {
        for (Element e : elements(descriptor.getDocumentElement(), "spring-configuration")) {
            context.register(Class.forName(e.getAttribute("class")));
        }
        context.refresh();
        for (Element e : elements(descriptor.getDocumentElement(), "xhtml-macro")) {
            macros.put(e.getAttribute("name"), create(e.getAttribute("class")));
            String version = e.getAttribute("schema-version");
            macroSchemaVersions.put(e.getAttribute("name"), version.isEmpty() ? 1 : Integer.parseInt(version));
        }
        for (Element e : elements(descriptor.getDocumentElement(), "macro-schema-migrator")) {
            migrators.put(e.getAttribute("macro-name"), create(e.getAttribute("class")));
        }
        for (Element e : elements(descriptor.getDocumentElement(), "servlet")) {
            HttpServlet servlet = create(e.getAttribute("class"));
            for (Element pattern : elements(e, "url-pattern")) {
                // Each pattern is stored exactly as written, as the servlet's key, whereas the
                // plugin framework serves a plugin servlet under the /plugins/servlet prefix
                // followed by that pattern.
                servlets.put(pattern.getTextContent().trim(), servlet);
            }
        }
        for (Element pkg : elements(descriptor.getDocumentElement(), "package")) {
            if (!"xwork".equals(((Element) pkg.getParentNode()).getTagName())) {
                continue;
            }
            for (Element action : elements(pkg, "action")) {
                Map<String, String> views = new LinkedHashMap<>();
                for (Element result : elements(action, "result")) {
                    views.put(result.getAttribute("name"), result.getTextContent().trim());
                }
                actions.put(pkg.getAttribute("namespace") + "/" + action.getAttribute("name") + ".action",
                        new ActionDef(Class.forName(action.getAttribute("class")), views));
            }
        }
        for (Element e : elements(descriptor.getDocumentElement(), "rest")) {
            restPath = e.getAttribute("path");
            restVersion = e.getAttribute("version");
            ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false);
            scanner.addIncludeFilter(new AnnotationTypeFilter(Path.class));
            for (Element pkg : elements(e, "package")) {
                for (BeanDefinition found : scanner.findCandidateComponents(pkg.getTextContent().trim())) {
                    restResources.add(create(found.getBeanClassName()));
                }
            }
        }
        for (Element e : elements(descriptor.getDocumentElement(), "web-resource")) {
            List<String> locations = new ArrayList<>();
            for (Element resource : elements(e, "resource")) {
                locations.add(resource.getAttribute("location"));
            }
            webResources.put(pluginKey + ":" + e.getAttribute("key"), locations);
        }
        for (Element e : elements(descriptor.getDocumentElement(), "web-item")) {
            List<Element> conditions = elements(e, "condition");
            // Only the first condition of the web-item is created, and its invert attribute is
            // ignored, whereas the plugin framework combines all of a web-item's conditions and
            // negates one marked invert.
            webItems.add(new WebItem(e.getAttribute("key"), elements(e, "link").get(0).getTextContent().trim(),
                    elements(e, "label").get(0).getTextContent().trim(),
                    conditions.isEmpty() ? null : create(conditions.get(0).getAttribute("class"))));
        }
        for (Element e : elements(descriptor.getDocumentElement(), "web-panel")) {
            webPanels.add(create(e.getAttribute("class")));
        }
        for (Element e : elements(descriptor.getDocumentElement(), "extractor2")) {
            extractors.add(create(e.getAttribute("class")));
        }
        for (Element e : elements(descriptor.getDocumentElement(), "cql-query-field")) {
            cqlFields.put(e.getAttribute("fieldName"), create(e.getAttribute("class")));
        }
        return this;
    }

    /** Creates a module instance through the plugin's context, by constructor injection. */
    @SuppressWarnings("unchecked")
    public <T> T create(String className) throws ClassNotFoundException {
        return (T) create(Class.forName(className));
    }

    public <T> T create(Class<T> type) {
        return type.cast(context.getAutowireCapableBeanFactory()
                .createBean(type, AutowireCapableBeanFactory.AUTOWIRE_CONSTRUCTOR, false));
    }

    private static List<Element> elements(Element parent, String tag) {
        List<Element> result = new ArrayList<>();
        NodeList nodes = parent.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++) {
            result.add((Element) nodes.item(i));
        }
        return result;
    }
}
