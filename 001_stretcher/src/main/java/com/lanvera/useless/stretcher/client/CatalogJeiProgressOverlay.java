/*
 * Draws a message in a translucent black box centred near the top of the GUI, wrapped to at most
 * two lines, with an ellipsis on the last line when text is cut. render lays out for two lines,
 * fits the text to that width, then lays out again for the number of lines produced, so a one-line
 * message gets a shorter box; drawing is scissored to the box.
 */
package com.lanvera.useless.stretcher.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.StringSplitter;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

public final class CatalogJeiProgressOverlay {
    private static final int PADDING = 4, TOP = 6, GAP = 2, MAX_LINES = 2, MAX_WIDTH = 320;
    private static final FormattedText ELLIPSIS = FormattedText.of("…");

    private CatalogJeiProgressOverlay() {
    }

    public static void render(GuiGraphics graphics, Font font, Component message) {
        Layout layout = layout(graphics.guiWidth(), graphics.guiHeight(), font.lineHeight, MAX_LINES);
        if (layout.lines() == 0) return;
        var lines = fitLines(message, layout.textWidth(), layout.lines(), font.getSplitter());
        if (lines.isEmpty()) return;
        layout = layout(graphics.guiWidth(), graphics.guiHeight(), font.lineHeight, lines.size());
        graphics.fill(layout.left(), layout.top(), layout.right(), layout.bottom(), 0xB0000000);
        graphics.enableScissor(layout.left(), layout.top(), layout.right(), layout.bottom());
        try {
            for (int i = 0; i < lines.size(); i++) {
                var line = Language.getInstance().getVisualOrder(lines.get(i));
                // Each line is centred within the whole box width.
                int x = layout.left() + (layout.width() - font.width(line)) / 2,
                        y = layout.top() + PADDING + i * (font.lineHeight + GAP);
                graphics.drawString(font, line, x, y, 0xFFFFFFFF, false);
            }
        } finally {
            graphics.disableScissor();
        }
    }

    /**
     * Width is half the screen capped at 320; top starts at 6 but moves up when one line would not
     * fit. A 400 by 240 screen with lineHeight 9 gives left 100, width 200, two lines, height 8 +
     * 18 + 2 = 28 and text width 192. Too little room returns EMPTY, whose 0 lines stop render.
     */
    static Layout layout(int screenWidth, int screenHeight, int lineHeight, int maxLines) {
        if (screenWidth <= 0 || screenHeight <= 0 || lineHeight <= 0 || maxLines <= 0) return Layout.EMPTY;
        int width = Math.min(MAX_WIDTH, screenWidth / 2), padding = PADDING, top = TOP;
        long required = lineHeight + padding * 2L;
        if (width <= padding * 2 || screenHeight < required) return Layout.EMPTY;
        top = (int) Math.min(top, screenHeight - required);
        // n lines need n * (lineHeight + GAP) - GAP pixels, so adding one GAP lets available /
        // step count them exactly; long arithmetic avoids overflow.
        long available = screenHeight - top - padding * 2L + GAP, step = lineHeight + (long) GAP;
        int lines = (int) Math.min(Math.min(MAX_LINES, maxLines), available / step);
        if (lines <= 0) return Layout.EMPTY;
        return new Layout((screenWidth - width) / 2, top, width,
                (int) (padding * 2L + lines * (long) lineHeight + GAP * (long) (lines - 1)),
                width - padding * 2, lines);
    }

    /**
     * Wraps the message to width and keeps at most two lines, each trimmed to width. When more
     * lines follow, the last kept line is shortened to leave room for the ellipsis, or becomes
     * empty if the ellipsis alone is wider than width.
     */
    static List<FormattedText> fitLines(FormattedText message, int width, int maxLines, StringSplitter splitter) {
        if (width <= 0 || maxLines <= 0) return List.of();
        var source = splitter.splitLines(message, width, Style.EMPTY);
        int visible = Math.min(Math.min(MAX_LINES, maxLines), source.size());
        var result = new ArrayList<FormattedText>(visible);
        for (int i = 0; i < visible; i++) {
            var line = splitter.headByWidth(source.get(i), width, Style.EMPTY);
            if (i == visible - 1 && source.size() > visible) {
                int ellipsisWidth = (int) Math.ceil(splitter.stringWidth(ELLIPSIS));
                line = ellipsisWidth > width
                        ? FormattedText.EMPTY
                        : FormattedText.composite(splitter.headByWidth(line, width - ellipsisWidth, Style.EMPTY), ELLIPSIS);
            }
            result.add(line);
        }
        return List.copyOf(result);
    }

    record Layout(int left, int top, int width, int height, int textWidth, int lines) {
        private static final Layout EMPTY = new Layout(0, 0, 0, 0, 0, 0);

        int right() {
            return left + width;
        }

        int bottom() {
            return top + height;
        }
    }
}
