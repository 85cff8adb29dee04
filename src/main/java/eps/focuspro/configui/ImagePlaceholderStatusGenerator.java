/*
 * Renders a PNG status lozenge 24 px tall, using the requested width capped by the helper's
 * maximum. getColorFromReq turns the hex color parameter and the subtle and textWhite flags into
 * background, font and border colors. doGet fills the background, draws the text in bold 15 pt
 * monospaced at (15,17), and draws the border last so that it sits on top.
 */
package eps.focuspro.configui;

import eps.focuspro.configui.helper.ImagePlaceholderHelper;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.HashMap;

import javax.imageio.ImageIO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImagePlaceholderStatusGenerator extends HttpServlet {

    private static final int imageHeight = 24;

    /**
     * The font is fixed here, unlike the other generators, which use the graphics context's
     * default font.
     */
    private static final Font font = new Font(Font.MONOSPACED, Font.BOLD, 15);

    private static final Logger log = LoggerFactory.getLogger(ImagePlaceholderStatusGenerator.class);

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        String text = req.getParameter("text");
        String color = req.getParameter("color");
        boolean subtle = Boolean.parseBoolean(req.getParameter("subtle"));
        boolean textWhite = Boolean.parseBoolean(req.getParameter("textWhite"));
        int imageWidth = Math.min(Integer.parseInt(req.getParameter("length")), ImagePlaceholderHelper.MAX_IMAGE_WIDTH);

        // The map keys read below must match the keys put by getColorFromReq. A key that was never
        // put reads back as null.
        HashMap<String,Color> colorSettings = getColorFromReq(color, subtle, textWhite);
        Color backgroundColor = colorSettings.get("backgroundColor");
        Color fontColor = colorSettings.get("fontColor");
        Color borderColor = colorSettings.get("borderColor");

        BufferedImage image = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics2D = image.createGraphics();
        ImagePlaceholderHelper.setBackground(imageWidth, imageHeight, backgroundColor, image, graphics2D);
        graphics2D.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        ImagePlaceholderHelper.drawText(graphics2D, text, font, fontColor, 15, 17);
        // The border is drawn after the text so that it overlays both the fill and the label.
        ImagePlaceholderHelper.setBorderWithColor(graphics2D, borderColor, imageHeight, imageWidth);

        resp.setContentType("image/png");
        try {
            ImageIO.write(image, "png", resp.getOutputStream());
        }  catch (Exception e) {
            log.error("Error on EditorPlaceholder", e);
        }
    }

    private HashMap<String,Color> getColorFromReq(String colorString, boolean subtle, boolean textWhite) {
        HashMap<String,Color> colorSettings = new HashMap<String,Color>();
        // Color.decode accepts forms such as "#RRGGBB" or "0x..." and throws NumberFormatException
        // for text it cannot parse.
        Color color = Color.decode(colorString);
        // In subtle mode the requested color moves to the text and border on a white fill. For
        // example, "#00875A" gives green text with a green border on white.
        if (subtle) {
            colorSettings.put("backgroundColor",Color.white);
            colorSettings.put("fontColor",color);
            colorSettings.put("borderColor",color);
        } else {
            // In standard mode the requested color fills the lozenge. With textWhite the text is
            // white and no borderColor entry is stored. Otherwise the text is black and the border
            // uses the fill color.
            colorSettings.put("backgroundColor",color);
            colorSettings.put("fontColor",textWhite ? Color.white : Color.black);
            if (!textWhite) {
                colorSettings.put("borderColor",color);
            }
        }
        return colorSettings;
    }
}
