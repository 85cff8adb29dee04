// Stand-in for the host's API: creates the "display" conversion context of a piece of content.
package com.atlassian.confluence.mail.notification;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.content.render.xhtml.DefaultConversionContext;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.renderer.PageContext;

public class ConversionContextCreator {
    public ConversionContextCreator() {
    }

    public ConversionContext createConversionContext(ContentEntityObject entity) {
        String spaceKey = entity == null ? null : entity.getSpaceKey();
        return new DefaultConversionContext(entity, spaceKey, "display", new PageContext(entity));
    }
}
