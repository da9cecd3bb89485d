// Stand-in for the host game's net.minecraft.util.FormattedCharSequence: styled text as a stream of code points.
package net.minecraft.util;

import java.util.List;
import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = sink -> true;

    boolean accept(FormattedCharSink sink);

    static FormattedCharSequence codepoint(int codePoint, Style style) { return sink -> sink.accept(0, style, codePoint); }
    static FormattedCharSequence forward(String text, Style style) {
        return text.isEmpty() ? EMPTY : sink -> {
            int index = 0;
            for (int i = 0; i < text.length(); ) {
                int cp = text.codePointAt(i);
                // Position counts code points here. The game passes the char index instead and
                // replaces lone surrogates with U+FFFD.
                if (!sink.accept(index++, style, cp)) return false;
                i += Character.charCount(cp);
            }
            return true;
        };
    }
    static FormattedCharSequence composite(FormattedCharSequence first, FormattedCharSequence second) {
        return sink -> first.accept(sink) && second.accept(sink);
    }
    static FormattedCharSequence composite(FormattedCharSequence... parts) { return composite(List.of(parts)); }
    static FormattedCharSequence composite(List<FormattedCharSequence> parts) {
        return switch (parts.size()) {
            case 0 -> EMPTY;
            case 1 -> parts.get(0);
            default -> sink -> { for (FormattedCharSequence part : parts) if (!part.accept(sink)) return false; return true; };
        };
    }
}
