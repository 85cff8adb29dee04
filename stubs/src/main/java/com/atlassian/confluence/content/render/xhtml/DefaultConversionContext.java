// Stand-in for the host's API: a plain ConversionContext holding its values.
package com.atlassian.confluence.content.render.xhtml;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.renderer.PageContext;

import java.util.HashMap;
import java.util.Map;

public class DefaultConversionContext implements ConversionContext {
    private final ContentEntityObject entity;
    private final String spaceKey;
    private final String outputType;
    private final PageContext pageContext;
    private final Map<String, Object> properties = new HashMap<>();

    /**
     * The host's class is built from a render context and takes these values from it; this stub
     * takes all four as separate arguments.
     */
    public DefaultConversionContext(ContentEntityObject entity, String spaceKey, String outputType, PageContext pageContext) {
        this.entity = entity;
        this.spaceKey = spaceKey;
        this.outputType = outputType;
        this.pageContext = pageContext;
    }

    /** For the host, e.g. the key "macroDefinition" with the definition being rendered. */
    public void setProperty(String key, Object value) {
        properties.put(key, value);
    }

    @Override
    public Object getProperty(String key) {
        return properties.get(key);
    }

    @Override
    public String getOutputType() {
        return outputType;
    }

    @Override
    public ContentEntityObject getEntity() {
        return entity;
    }

    @Override
    public String getSpaceKey() {
        return spaceKey;
    }

    @Override
    public PageContext getPageContext() {
        return pageContext;
    }
}
