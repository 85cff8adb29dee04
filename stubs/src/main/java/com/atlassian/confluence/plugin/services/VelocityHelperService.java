// Stand-in for the host's API: renders Velocity templates.
package com.atlassian.confluence.plugin.services;

import java.util.Map;

public interface VelocityHelperService {
    String getRenderedTemplate(String templatePath, Map<String, Object> context);
}
