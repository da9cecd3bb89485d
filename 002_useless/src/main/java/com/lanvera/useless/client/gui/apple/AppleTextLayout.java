package com.lanvera.useless.client.gui.apple;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** Text wrapped into a box and centred in it. */
public final class AppleTextLayout {
    private static final String ELLIPSIS = "...";

    private AppleTextLayout() {
    }

    /**
     * Wraps the text to the box width less padding on both sides, keeps at most maxLines lines
     * (the last one cut with the ellipsis, or "..." when it is null) and centres them.
     */
    public static void drawCentered(GuiGraphics graphics, Font font, Component text, int x, int y, int width, int height,
                                    int padding, int maxLines, String ellipsis, int color) {
        int available = Math.max(1, width - padding * 2);
        List<FormattedCharSequence> lines = font.split(text, available);
        int shown = Math.max(1, Math.min(maxLines, lines.size()));
        int top = y + (height - shown * font.lineHeight) / 2 + 1;
        for (int i = 0; i < shown && i < lines.size(); i++) {
            FormattedCharSequence line = lines.get(i);
            if (i == shown - 1 && lines.size() > shown) {
                String suffix = ellipsis == null ? ELLIPSIS : ellipsis;
                String cut = font.plainSubstrByWidth(plain(line), available - font.width(suffix));
                graphics.drawString(font, cut + suffix, x + (width - font.width(cut + suffix)) / 2, top + i * font.lineHeight, color, false);
            } else {
                graphics.drawString(font, line, x + (width - font.width(line)) / 2, top + i * font.lineHeight, color, false);
            }
        }
    }

    private static String plain(FormattedCharSequence line) {
        StringBuilder sb = new StringBuilder();
        line.accept((index, style, codePoint) -> {
            sb.appendCodePoint(codePoint);
            return true;
        });
        return sb.toString();
    }
}
