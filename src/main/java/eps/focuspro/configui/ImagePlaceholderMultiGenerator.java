/*
 * Renders a PNG preview of a multi-select field: the text parameter is split on "///" into
 * options, and each option is drawn as a rounded chip holding its label and a small cross, inside
 * a rounded grey outline on a white background. doGet creates the image and its Graphics2D, fills
 * the background, draws the outer box and then the chips. The chip helpers share one graphics
 * context and one running x position. drawOptionCross switches to a bold stroke and then restores
 * the stroke captured before the loop.
 */
package eps.focuspro.configui;

import eps.focuspro.configui.helper.ImagePlaceholderHelper;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImagePlaceholderMultiGenerator extends HttpServlet {

    private static final int imageHeight = 31;

    private static final Color REQUEST_GREY = new Color(204, 204, 204);
    private static final Color REQUEST_LIGHT_GREY = new Color(223, 225, 230);
    private static final Color REQUEST_DARK_GREY = new Color(100, 100, 100);
    private static final Color TEXT_COLOR = new Color(23, 43, 77);
    private static final Stroke bold = new BasicStroke(2f);

    private static final Logger log = LoggerFactory.getLogger(ImagePlaceholderMultiGenerator.class);


    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        String text = req.getParameter("text");
        // An empty text gives no options at all, because "".split("///") would return one empty
        // string and draw an empty chip.
        String[] options = text.equals("") ? new String[0] : text.split("///");
        // The width is the requested length capped by the helper's maximum, so length=120 gives
        // 120 unless MAX_IMAGE_WIDTH is smaller.
        int imageWidth = Math.min(Integer.parseInt(req.getParameter("length")), ImagePlaceholderHelper.MAX_IMAGE_WIDTH);

        BufferedImage image = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics2D = image.createGraphics();
        ImagePlaceholderHelper.setBackground(imageWidth, imageHeight, Color.WHITE, image, graphics2D);
        // The antialiasing hint is set before any text is drawn, so every chip label is smoothed.
        graphics2D.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

        drawOuterBox(imageWidth, graphics2D);
        drawSelectedOptions(options, graphics2D);

        resp.setContentType("image/png");
        // Failures while writing the PNG are logged here instead of being propagated to the
        // servlet container.
        try {
            ImageIO.write(image, "png", resp.getOutputStream());
        }  catch (Exception e) {
            log.error("Error on EditorPlaceholder", e);
        }
    }

    private void drawOuterBox(int imageWidth, Graphics2D graphics2D) {
        graphics2D.setColor(REQUEST_GREY);
        // Subtracting 1 keeps the outline's right and bottom edges inside the last pixel column
        // and row.
        graphics2D.drawRoundRect(0, 0, imageWidth - 1, imageHeight - 1, 8, 8);
    }

    private void drawSelectedOptions(String[] options, Graphics2D graphics2D) {
        int startPosition = 4;
        // The entry stroke is captured once so that each cross can restore it after drawing in
        // bold.
        final Stroke normal = graphics2D.getStroke();
    for(String option : options) {
            drawOptionBox(startPosition, graphics2D, option);
            drawOptionText(startPosition, graphics2D, option);
            drawOptionCross(startPosition, graphics2D, normal, option);

            // Each chip is text width + 22 wide, plus a 6 px gap, which gives 28. For example, a
            // 40 px label starting at 4 has a chip spanning 4 to 66, and the next chip starts at
            // 72.
            startPosition = startPosition + graphics2D.getFontMetrics().stringWidth(option) + 28;
        }
    }

    private void drawOptionBox(int startPosition, Graphics2D graphics2D, String option) {
        graphics2D.setColor(REQUEST_LIGHT_GREY);
        // The chip spans y 5 to 25 in the 31 px image. The extra 22 px of width leaves 5 px before
        // the label and room after it for the cross.
        graphics2D.drawRoundRect(startPosition, 5, graphics2D.getFontMetrics().stringWidth(option) + 22, 20, 5, 5);
    }

    private void drawOptionText(int startPosition, Graphics2D graphics2D, String option) {
        ImagePlaceholderHelper.drawText(graphics2D, option, graphics2D.getFont(), TEXT_COLOR, startPosition + 5, 20);
    }

    private void drawOptionCross(int startPosition, Graphics2D graphics2D, Stroke normal, String option) {
        graphics2D.setColor(REQUEST_DARK_GREY);
        graphics2D.setStroke(bold);
        // For a 40 px label at start 4, the two lines run across x 55 to 60 and y 14 to 19. This
        // forms a 5 px X inside the chip's right padding, which ends at x 66.
        graphics2D.drawLine(startPosition + graphics2D.getFontMetrics().stringWidth(option) + 11, 14, startPosition + graphics2D.getFontMetrics().stringWidth(option) + 16, 19);
        graphics2D.drawLine(startPosition + graphics2D.getFontMetrics().stringWidth(option) + 11, 19, startPosition + graphics2D.getFontMetrics().stringWidth(option) + 16, 14);
        graphics2D.setStroke(normal);
    }
}
