package net.minecraft;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Minecraft's DrawContext: paints fills, text, and the textures registered with the
 * TextureManager into an image, within the scissor while one is set.
 */
public class class_332 {
    private final Graphics2D graphics;
    private final class_1060 textures;
    /** Each string written on this frame, as it reads. */
    public final List<String> texts = new ArrayList<>();

    public class_332(BufferedImage image, class_1060 textures) {
        this.graphics = image.createGraphics();
        this.textures = textures;
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        graphics.setColor(new Color(color, true));
        graphics.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /**
     * Each call replaces the clip and method_44380 clears it entirely, unlike Minecraft, where
     * scissors nest on a stack, each one intersected with the one below and removed one at a time.
     */
    public void method_44379(int x1, int y1, int x2, int y2) {
        graphics.setClip(x1, y1, x2 - x1, y2 - y1);
    }

    public void method_44380() {
        graphics.setClip(null);
    }

    public void method_27534(class_327 renderer, class_2561 text, int centerX, int y, int color) {
        method_25303(renderer, text.getString(), centerX - renderer.method_1727(text.getString()) / 2, y, color);
    }

    public void method_27535(class_327 renderer, class_2561 text, int x, int y, int color) {
        method_25303(renderer, text.getString(), x, y, color);
    }

    public void method_25303(class_327 renderer, String text, int x, int y, int color) {
        String plain = class_327.plain(text);
        texts.add(plain);
        graphics.setFont(renderer.font);
        graphics.setColor(new Color((color & 0xFF000000) | (color & 0xFCFCFC) >> 2, true));
        graphics.drawString(plain, x + 1, y + 8);
        graphics.setColor(new Color(color, true));
        graphics.drawString(plain, x, y + 7);
    }

    public void method_25293(class_2960 texture, int x, int y, int width, int height, float u, float v,
                             int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        class_1043 registered = textures.get(texture);
        if (registered == null) return;
        BufferedImage image = registered.image.image;
        double scaleX = image.getWidth() / (double) textureWidth;
        double scaleY = image.getHeight() / (double) textureHeight;
        graphics.drawImage(image, x, y, x + width, y + height, (int) (u * scaleX), (int) (v * scaleY),
                (int) ((u + regionWidth) * scaleX), (int) ((v + regionHeight) * scaleY), null);
    }

    /**
     * The pipeline argument is ignored in this stub; Minecraft draws the texture with it.
     */
    public void method_25302(Object pipeline, class_2960 texture, int x, int y, float u, float v, int width, int height,
                             int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        method_25293(texture, x, y, width, height, u, v, regionWidth, regionHeight, textureWidth, textureHeight);
    }
}
