// Stand-in for the host's API: a module that is told its resource path.
package com.atlassian.confluence.macro;

public interface ResourceAware {
    String getResourcePath();

    void setResourcePath(String resourcePath);
}
