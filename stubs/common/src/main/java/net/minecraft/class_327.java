package net.minecraft;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.image.BufferedImage;

/**
 * Stand-in for Minecraft's TextRenderer: a small sans-serif font; formatting codes (§ and a
 * character) are not drawn.
 */
public class class_327 {
    final Font font = new Font(Font.SANS_SERIF, Font.PLAIN, 9);
    private final FontMetrics metrics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics().getFontMetrics(font);

    public int method_1727(String text) {
        // Widths come from an AWT font, not Minecraft's glyphs.
        return metrics.stringWidth(plain(text));
    }

    static String plain(String text) {
        return text.replaceAll("§.", "");
    }
}
