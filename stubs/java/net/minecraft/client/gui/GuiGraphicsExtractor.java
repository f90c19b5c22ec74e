// Stand-in for the game (Minecraft): draws the GUI's rectangles and text, through its pose, into a java.awt image.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

import org.joml.Matrix3x2fStack;

public class GuiGraphicsExtractor {
    private final Graphics2D graphics;
    private final AffineTransform base;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);

    /** Draws into {@code image}, each GUI pixel {@code scale} image pixels wide. */
    public GuiGraphicsExtractor(BufferedImage image, int scale) {
        graphics = image.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        graphics.setFont(Font.AWT);
        graphics.scale(scale, scale);
        base = graphics.getTransform();
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        use(color);
        graphics.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        int baseline = y + Font.METRICS.getAscent();
        if (shadow) {
            use((color & 0xFCFCFC) >> 2 | color & 0xFF000000);
            graphics.drawString(text, x + 1, baseline + 1);
        }
        use(color);
        graphics.drawString(text, x, baseline);
    }

    private void use(int color) {
        graphics.setTransform(base);
        graphics.transform(new AffineTransform(pose.m00(), pose.m01(), pose.m10(), pose.m11(), pose.m20(), pose.m21()));
        graphics.setColor(new Color(color, true));
    }
}
