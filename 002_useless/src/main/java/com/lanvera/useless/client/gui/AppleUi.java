/*
 * Draws button surfaces, progress bars and rounded rectangles using only GuiGraphics.fill.
 * fillRound is the shared primitive: it approximates a circle row by row on each corner.
 */
package com.lanvera.useless.client.gui;

import net.minecraft.client.gui.GuiGraphics;

/** Flat rounded-looking widgets drawn from plain fills. */
public final class AppleUi {
    public enum ButtonStyle {
        GRAY(0xFFE8E8ED, 0xFFDCDCE1, 0xFFC7C7CC),
        BLUE(0xFF0A84FF, 0xFF2F95FF, 0xFF0060DF);

        final int fill;
        final int hover;
        final int pressed;

        ButtonStyle(int fill, int hover, int pressed) {
            this.fill = fill;
            this.hover = hover;
            this.pressed = pressed;
        }
    }

    private static final int DISABLED = 0xFFF2F2F7;
    private static final int BORDER = 0x33000000;

    private AppleUi() {
    }

    public static void buttonSurface(GuiGraphics graphics, int x, int y, int width, int height, ButtonStyle style,
                                     boolean hovered, boolean pressed, boolean active) {
        // Inactive wins over pressed, and pressed over hovered. Drawing the border shape first and
        // the colour inset by one on each side leaves a one-pixel ring; for height 20 the radii
        // are 4 and 3.
        int color = !active ? DISABLED : pressed ? style.pressed : hovered ? style.hover : style.fill;
        fillRound(graphics, x, y, width, height, Math.min(4.0F, height / 2.0F), BORDER);
        fillRound(graphics, x + 1, y + 1, width - 2, height - 2, Math.min(3.0F, (height - 2) / 2.0F), color);
    }

    /** A track with its first value part (0..1) filled in the colour. */
    public static void progress(GuiGraphics graphics, int x, int y, int width, int height, float value, int color) {
        float clamped = Math.max(0.0F, Math.min(1.0F, value));
        graphics.fill(x, y, x + width, y + height, 0xFFD1D1D6);
        // Width 100 at value 0.456 fills round(45.6) = 46 pixels.
        graphics.fill(x, y, x + Math.round(width * clamped), y + height, color);
    }

    /** A rectangle with its corners cut by the radius, row by row. */
    public static void fillRound(GuiGraphics graphics, int x, int y, float width, float height, float radius, int color) {
        int w = Math.round(width);
        int h = Math.round(height);
        // r is clamped to half the smaller side, so the top and bottom corner rows never overlap.
        int r = Math.max(0, Math.min(Math.round(radius), Math.min(w, h) / 2));
        if (w <= 0 || h <= 0) return;
        graphics.fill(x, y + r, x + w, y + h - r, color);
        for (int row = 0; row < r; row++) {
            double dy = r - row - 0.5D;
            // Each corner row is inset by the radius minus the circle's half-chord at the row's
            // centre. For r = 4, row 0 has dy 3.5 and inset round(4 − 1.94) = 2; row 3 has dy 0.5
            // and inset 0.
            int inset = (int) Math.round(r - Math.sqrt(Math.max(0.0D, r * r - dy * dy)));
            graphics.fill(x + inset, y + row, x + w - inset, y + row + 1, color);
            graphics.fill(x + inset, y + h - row - 1, x + w - inset, y + h - row, color);
        }
    }
}
