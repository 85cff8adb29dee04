// Stand-in for the host's API: the context a macro or storage-format conversion runs in.
package com.atlassian.confluence.content.render.xhtml;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.renderer.PageContext;

public interface ConversionContext {
    Object getProperty(String key);

    String getOutputType();

    ContentEntityObject getEntity();

    String getSpaceKey();

    PageContext getPageContext();
}
