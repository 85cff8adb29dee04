// Stand-in host service: renders the plugin's Velocity templates from the classpath.
package com.atlassian.host;

import com.atlassian.confluence.plugin.services.VelocityHelperService;
import com.atlassian.confluence.util.HtmlUtil;
import com.google.gson.Gson;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.app.event.EventCartridge;
import org.apache.velocity.app.event.ReferenceInsertionEventHandler;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;

/**
 * Every value a template writes with $name is HTML-escaped. Besides the caller's values the
 * context holds $json, whose parse(String) turns a JSON array (e.g. a list of options) into a
 * list of maps.
 */
public class VelocityTemplates implements VelocityHelperService {
    private final VelocityEngine engine = new VelocityEngine();

    public VelocityTemplates() {
        engine.setProperty("resource.loaders", "class");
        engine.setProperty("resource.loader.class.class", ClasspathResourceLoader.class.getName());
        engine.setProperty("resource.loader.class.cache", "true");
        engine.init();
    }

    @Override
    public String getRenderedTemplate(String templatePath, Map<String, Object> context) {
        VelocityContext velocityContext = new VelocityContext(new HashMap<>(context));
        velocityContext.put("json", new Json());
        EventCartridge escaping = new EventCartridge();
        escaping.addEventHandler((ReferenceInsertionEventHandler) (ctx, reference, value) ->
                value == null ? null : HtmlUtil.htmlEncode(value.toString()));
        velocityContext.attachEventCartridge(escaping);
        StringWriter out = new StringWriter();
        engine.getTemplate(templatePath, "UTF-8").merge(velocityContext, out);
        return out.toString();
    }

    /** JSON arrays for templates. */
    public static class Json {
        public List<?> parse(String json) {
            return json == null ? List.of() : new Gson().fromJson(json, List.class);
        }
    }
}
