package com.lanvera.useless.stretcher.client.gui;

import net.minecraft.client.gui.GuiGraphics;

/** The add-on's light panel look: a bordered plate and a sunken inset. */
public final class StretcherScreenStyle {
    public static final int BORDER = 0xFF5B5F73;
    public static final int PLATE = 0xFFD9DBE6;
    public static final int HIGHLIGHT = 0xFFF4F5FA;
    public static final int INSET = 0xFFC3C6D4;
    public static final int INSET_SHADOW = 0xFF8E92A6;

    private StretcherScreenStyle() {
    }

    /** A panel at x, y of the given size: dark border, light top-left edge, plate fill. */
    public static void drawPanel(GuiGraphics graphics, int x, int y, int width, int height) {
        graphics.fill(x, y, x + width, y + height, BORDER);
        graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, HIGHLIGHT);
        graphics.fill(x + 2, y + 2, x + width - 1, y + height - 1, PLATE);
    }

    /** A sunken area between the given corners: shadow on the top-left edge, inset fill. */
    public static void drawInset(GuiGraphics graphics, int left, int top, int right, int bottom) {
        graphics.fill(left, top, right, bottom, INSET_SHADOW);
        graphics.fill(left + 1, top + 1, right, bottom, HIGHLIGHT);
        graphics.fill(left + 1, top + 1, right - 1, bottom - 1, INSET);
    }
}
