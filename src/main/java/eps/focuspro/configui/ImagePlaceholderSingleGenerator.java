/*
 * Renders a PNG preview of a single-select field as a light grey image of the requested width,
 * capped by the helper's maximum. The text is drawn at x 10 on baseline 20. Unless isStateMessage
 * is true, a small downward triangle is filled near the right edge.
 */
package eps.focuspro.configui;

import eps.focuspro.configui.helper.ImagePlaceholderHelper;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImagePlaceholderSingleGenerator extends HttpServlet {

    private static final int imageHeight = 31;

    private static final Color TEXT_COLOR = new Color(23, 43, 77);
    private static final Color BACKGROUND_COLOR = new Color(234, 235, 237);

    private static final Logger log = LoggerFactory.getLogger(ImagePlaceholderSingleGenerator.class);

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        String text = req.getParameter("text");
        int imageWidth = Math.min(Integer.parseInt(req.getParameter("length")), ImagePlaceholderHelper.MAX_IMAGE_WIDTH);
        // Boolean.parseBoolean is true only for "true" in any case. A missing or other value
        // therefore counts as false, and the triangle is drawn.
        boolean isStateMessage = Boolean.parseBoolean(req.getParameter("isStateMessage"));

        BufferedImage image = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics2D = image.createGraphics();
        // The background is filled before the text so the text is not painted over.
        ImagePlaceholderHelper.setBackground(imageWidth, imageHeight, BACKGROUND_COLOR, image, graphics2D);
        graphics2D.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        ImagePlaceholderHelper.drawText(graphics2D, text, graphics2D.getFont(), TEXT_COLOR, 10, 20);

        if (!isStateMessage) {
            // With a width of 200, the points are (184,13), (187,16) and (190,13): a triangle 6 px
            // wide and 3 px tall pointing down. The fourth point repeats the first.
            int[] xPoints = new int[]{imageWidth - 16, imageWidth - 13, imageWidth - 10, imageWidth - 16};
            int[] yPoints = new int[]{13, 16, 13, 13};
            // The triangle is filled with whatever color the graphics context holds after
            // drawText.
            graphics2D.fillPolygon(xPoints, yPoints, 4);
        }

        resp.setContentType("image/png");
        try {
            ImageIO.write(image, "png", resp.getOutputStream());
        } catch (Exception e) {
            log.error("Error on EditorPlaceholder", e);
        }
    }
}
