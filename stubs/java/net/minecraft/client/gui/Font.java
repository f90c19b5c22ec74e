// Stand-in for the game (Minecraft): the GUI font, drawn and measured with a java.awt font.
package net.minecraft.client.gui;

import java.awt.FontMetrics;
import java.awt.image.BufferedImage;

import net.minecraft.network.chat.Component;

public class Font {
    static final java.awt.Font AWT = new java.awt.Font("DejaVu Sans", java.awt.Font.PLAIN, 8);
    static final FontMetrics METRICS =
            new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics().getFontMetrics(AWT);

    /**
     * Widths come from this AWT font, not the game's glyphs, so they can differ.
     */
    public int width(String text) {
        return METRICS.stringWidth(text);
    }

    public int width(Component text) {
        return width(text.getString());
    }
}
