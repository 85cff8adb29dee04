// Stand-in for the host's API: an editor image given by its URL and size.
package com.atlassian.confluence.macro;

import com.atlassian.confluence.content.render.image.ImageDimensions;

public class DefaultImagePlaceholder implements ImagePlaceholder {
    private final String url;
    private final boolean flag; // its meaning cannot be told from the callers; they always pass false
    private final ImageDimensions dimensions;

    public DefaultImagePlaceholder(String url, boolean flag, ImageDimensions dimensions) {
        this.url = url;
        this.flag = flag;
        this.dimensions = dimensions;
    }

    @Override
    public String getUrl() {
        return url;
    }

    public boolean isFlag() {
        return flag;
    }

    @Override
    public ImageDimensions getDimensions() {
        return dimensions;
    }
}
