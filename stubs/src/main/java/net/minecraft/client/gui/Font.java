// Stand-in for the host game's net.minecraft.client.gui.Font: only the members this project calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.StringSplitter;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

/** A fixed-pitch font: every character is CHAR_WIDTH pixels wide, lines are 9 pixels high. */
public class Font {
    public static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;
    private final StringSplitter splitter = new StringSplitter((codePoint, style) -> CHAR_WIDTH);

    public Font() {}

    public int width(String text) { return (int) Math.ceil(splitter.stringWidth(text)); }

    public int width(FormattedText text) { return (int) Math.ceil(splitter.stringWidth(text)); }

    public int width(FormattedCharSequence text) { return (int) Math.ceil(splitter.stringWidth(text)); }

    public String plainSubstrByWidth(String text, int maxWidth, boolean tail) {
        return tail ? splitter.plainTailByWidth(text, maxWidth, Style.EMPTY) : splitter.plainHeadByWidth(text, maxWidth, Style.EMPTY);
    }

    public String plainSubstrByWidth(String text, int maxWidth) { return splitter.plainHeadByWidth(text, maxWidth, Style.EMPTY); }

    public FormattedText substrByWidth(FormattedText text, int maxWidth) { return splitter.headByWidth(text, maxWidth, Style.EMPTY); }

    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (FormattedText line : splitter.splitLines(text, maxWidth, Style.EMPTY))
            lines.add(FormattedCharSequence.forward(line.getString(), Style.EMPTY));
        return lines;
    }

    public int wordWrapHeight(String text, int maxWidth) { return lineHeight * splitter.splitLines(text, maxWidth, Style.EMPTY).size(); }

    public int wordWrapHeight(FormattedText text, int maxWidth) { return lineHeight * splitter.splitLines(text, maxWidth, Style.EMPTY).size(); }

    public StringSplitter getSplitter() { return splitter; }

    /**
     * This is always false here, while the game asks the current language whether it reads right
     * to left.
     */
    public boolean isBidirectional() { return false; }
}
