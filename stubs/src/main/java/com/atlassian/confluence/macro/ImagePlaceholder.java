// Stand-in for the host's API: the image the editor shows for a macro.
package com.atlassian.confluence.macro;

import com.atlassian.confluence.content.render.image.ImageDimensions;

public interface ImagePlaceholder {
    String getUrl();

    ImageDimensions getDimensions();
}
