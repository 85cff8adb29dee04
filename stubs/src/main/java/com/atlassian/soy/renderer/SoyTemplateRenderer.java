// Stand-in for the host's API: renders Soy (Closure) templates of a web resource.
package com.atlassian.soy.renderer;

import java.io.IOException;
import java.util.Map;

public interface SoyTemplateRenderer {
    void render(Appendable out, String webResourceKey, String templateName, Map<String, Object> data) throws IOException;
}
