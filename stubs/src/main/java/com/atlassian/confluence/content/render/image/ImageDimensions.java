// Stand-in for the host's API: the width and height of an editor placeholder image.
package com.atlassian.confluence.content.render.image;

public class ImageDimensions {
    private final int width;
    private final int height;

    public ImageDimensions(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
