// Stand-in for the host game's net.minecraft.network.chat.contents.TranslatableContents: a language key with arguments.
// When the language has no entry (and there is no fallback) the key is shown as-is, followed by its arguments in brackets.
package net.minecraft.network.chat.contents;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TranslatableContents implements ComponentContents {
    public static final Object[] NO_ARGS = new Object[0];
    private static final Pattern FORMAT_PATTERN = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");

    private final String key;
    private final String fallback;
    private final Object[] args;

    public TranslatableContents(String key, String fallback, Object[] args) {
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    public String getKey() { return key; }

    public String getFallback() { return fallback; }

    public Object[] getArgs() { return args; }

    private static FormattedText argument(Object arg) {
        return arg instanceof FormattedText text ? text : FormattedText.of(String.valueOf(arg));
    }

    /** The pieces this key turns into with the current language. */
    private List<FormattedText> decompose() {
        // The pieces are rebuilt on every visit, while the game caches them per language instance.
        Language language = Language.getInstance();
        List<FormattedText> parts = new ArrayList<>();
        // When the key is missing and there is no fallback, the game parses the key itself as the
        // format and never appends the arguments.
        if (fallback == null && !language.has(key)) {
            parts.add(FormattedText.of(key));
            if (args.length > 0) {
                parts.add(FormattedText.of("["));
                for (int i = 0; i < args.length; i++) {
                    if (i > 0) parts.add(FormattedText.of(", "));
                    parts.add(argument(args[i]));
                }
                parts.add(FormattedText.of("]"));
            }
            return parts;
        }
        String format = fallback != null ? language.getOrDefault(key, fallback) : language.getOrDefault(key);
        Matcher matcher = FORMAT_PATTERN.matcher(format);
        int position = 0;
        int next = 0;
        while (matcher.find(position)) {
            if (matcher.start() > position) parts.add(FormattedText.of(format.substring(position, matcher.start())));
            String type = matcher.group(2);
            if ("%".equals(type)) {
                parts.add(FormattedText.of("%"));
            } else if ("s".equals(type)) {
                String index = matcher.group(1);
                int argIndex = index != null ? Integer.parseInt(index) - 1 : next++;
                // An out-of-range index is skipped here, while the game shows the whole format as
                // plain text.
                if (argIndex >= 0 && argIndex < args.length) parts.add(argument(args[argIndex]));
            } else {
                // Other specifiers stay as text here, while the game rejects them and shows the
                // whole format as plain text.
                parts.add(FormattedText.of(matcher.group()));
            }
            position = matcher.end();
            if (matcher.end() == matcher.start()) break;
        }
        if (position < format.length()) parts.add(FormattedText.of(format.substring(position)));
        return parts;
    }

    public <T> Optional<T> visit(FormattedText.ContentConsumer<T> consumer) {
        for (FormattedText part : decompose()) {
            Optional<T> result = part.visit(consumer);
            if (result.isPresent()) return result;
        }
        return Optional.empty();
    }

    public <T> Optional<T> visit(FormattedText.StyledContentConsumer<T> consumer, Style style) {
        for (FormattedText part : decompose()) {
            Optional<T> result = part.visit(consumer, style);
            if (result.isPresent()) return result;
        }
        return Optional.empty();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TranslatableContents t && key.equals(t.key) && Objects.equals(fallback, t.fallback) && Arrays.equals(args, t.args);
    }

    @Override
    public int hashCode() { return Objects.hash(key, fallback, Arrays.hashCode(args)); }

    @Override
    public String toString() { return "translation{key='" + key + "', args=" + Arrays.toString(args) + "}"; }

}
