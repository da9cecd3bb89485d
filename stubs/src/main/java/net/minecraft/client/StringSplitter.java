// Stand-in for the host game's net.minecraft.client.StringSplitter: only the members this project calls.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

/** Measures and wraps plain text by a per-character width function. Styles are not kept. */
public class StringSplitter {
    private final WidthProvider widthProvider;

    public StringSplitter(WidthProvider widthProvider) { this.widthProvider = widthProvider; }

    /**
     * Section-sign formatting codes are measured here as ordinary characters, while the game's
     * splitter skips them when measuring widths.
     */
    public float stringWidth(String content) {
        if (content == null) return 0.0F;
        float width = 0.0F;
        for (int i = 0; i < content.length(); ) {
            int codePoint = content.codePointAt(i);
            width += widthProvider.getWidth(codePoint, Style.EMPTY);
            i += Character.charCount(codePoint);
        }
        return width;
    }

    public float stringWidth(FormattedText content) { return stringWidth(content.getString()); }

    public float stringWidth(FormattedCharSequence content) { return stringWidth(plain(content)); }

    /** Index just past the longest prefix that fits in maxWidth. */
    public int plainIndexAtWidth(String content, int maxWidth, Style style) {
        float width = 0.0F;
        for (int i = 0; i < content.length(); ) {
            int codePoint = content.codePointAt(i);
            width += widthProvider.getWidth(codePoint, style);
            if (width > maxWidth) return i;
            i += Character.charCount(codePoint);
        }
        return content.length();
    }

    public String plainHeadByWidth(String content, int maxWidth, Style style) {
        return content.substring(0, plainIndexAtWidth(content, maxWidth, style));
    }

    public String plainTailByWidth(String content, int maxWidth, Style style) {
        float width = 0.0F;
        for (int i = content.length(); i > 0; ) {
            int codePoint = content.codePointBefore(i);
            width += widthProvider.getWidth(codePoint, style);
            if (width > maxWidth) return content.substring(i);
            i -= Character.charCount(codePoint);
        }
        return content;
    }

    public FormattedText headByWidth(FormattedText content, int maxWidth, Style style) {
        return FormattedText.of(plainHeadByWidth(content.getString(), maxWidth, style));
    }

    public List<FormattedText> splitLines(String content, int maxWidth, Style style) {
        List<FormattedText> lines = new ArrayList<>();
        for (String line : wrap(content, maxWidth, style)) lines.add(FormattedText.of(line));
        return lines;
    }

    public List<FormattedText> splitLines(FormattedText content, int maxWidth, Style style) {
        return splitLines(content.getString(), maxWidth, style);
    }

    /** Greedy word wrap: breaks at spaces, at explicit newlines, and inside words longer than a line. */
    private List<String> wrap(String content, int maxWidth, Style style) {
        List<String> lines = new ArrayList<>();
        for (String paragraph : content.split("\n", -1)) {
            String rest = paragraph;
            while (stringWidth(rest) > maxWidth) {
                int fit = Math.max(1, plainIndexAtWidth(rest, maxWidth, style));
                int space = rest.lastIndexOf(' ', fit);
                int cut = space > 0 ? space : fit;
                lines.add(rest.substring(0, cut));
                rest = rest.substring(cut);
                if (rest.startsWith(" ")) rest = rest.substring(1);
            }
            lines.add(rest);
        }
        return lines;
    }

    private static String plain(FormattedCharSequence sequence) {
        StringBuilder text = new StringBuilder();
        sequence.accept((index, style, codePoint) -> {
            text.appendCodePoint(codePoint);
            return true;
        });
        return text.toString();
    }

    @FunctionalInterface
    public interface WidthProvider {
        float getWidth(int codePoint, Style style);
    }
}
