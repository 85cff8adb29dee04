/*
 * Builds links to the single-select or multi-select placeholder servlets and provides the drawing
 * steps for a placeholder image: filling the background, writing text and outlining a border
 * through a Graphics2D. setBackground fills the area through the Graphics2D and then writes the
 * four corner pixels straight into the BufferedImage. Everything is static, and no state is kept
 * between calls.
 */
package eps.focuspro.configui.helper;

import com.atlassian.confluence.web.UrlBuilder;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class ImagePlaceholderHelper {

    /**
     * Widest image the placeholder servlets draw; a larger "length" is drawn at this width.
     */
    public static final int MAX_IMAGE_WIDTH = 10000;

    /**
     * The isMultiSelect flag picks the servlet path. The text, the width and the state flag are
     * then appended as the query parameters "text", "length" and "isStateMessage", and toUrl
     * returns the finished link.
     */
    public static String createUrlSingleMultiPlaceholder(
            String textToDisplay,
            int imageWidth,
            boolean isStateMessage,
            boolean isMultiSelect) {
        UrlBuilder urlBuilder;
        if (isMultiSelect) {
            urlBuilder = new UrlBuilder("/plugins/servlet/eps-easydropdownmenu/multiselect/placeholder");
        } else {
            urlBuilder = new UrlBuilder("/plugins/servlet/eps-easydropdownmenu/singleselect/placeholder");
        }

        urlBuilder.add("text", textToDisplay);
        urlBuilder.add("length", imageWidth);
        urlBuilder.add("isStateMessage", isStateMessage);
        return urlBuilder.toUrl();
    }

    /**
     * The corners are whitened after the fill. If g2d paints onto img, a fill done later would
     * cover them again.
     */
    public static void setBackground(int imageWidth, int imageHeight, Color color, BufferedImage img, Graphics2D g2d) {
        g2d.setColor(color);
        g2d.fillRect(0, 0, imageWidth, imageHeight);

        roundCorners(imageWidth, imageHeight, img);
    }

    public static void drawText(Graphics2D g2d, String text, Font font, Color fontColor, int x, int y) {
        g2d.setFont(font);
        g2d.setColor(fontColor);
        g2d.drawString(text, x, y);
    }

    /**
     * The 2 px stroke stays set on g2d after this call, so any later outline drawn with the same
     * Graphics2D uses it too.
     */
    public static void setBorderWithColor(Graphics2D g2d, Color borderColor, int imageHeight, int imageWidth) {
        g2d.setColor(borderColor);
        g2d.setStroke(new BasicStroke(2));
        g2d.drawRect(0, 0, imageWidth, imageHeight);
    }

    /**
     * Width and height must be at least 1. Otherwise the coordinates fall outside the image and
     * setRGB throws. With a width of 1, the left and right corners are the same pixel, which is
     * simply set twice.
     */
    private static void roundCorners(int imageWidth, int imageHeight, BufferedImage img) {
        // Sets the four corner pixels of the image to white.

        int rgbWhite = Color.WHITE.getRGB();

        img.setRGB(0, 0, rgbWhite); // upper left 1px
        img.setRGB(imageWidth - 1, 0, rgbWhite); // upper right 1px
        img.setRGB(imageWidth - 1, imageHeight - 1, rgbWhite); // lower right 1px
        img.setRGB(0, imageHeight - 1, rgbWhite); // lower left 1px
    }

}
