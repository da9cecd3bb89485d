// Stand-in for the host game's net.minecraft.locale.Language: the current translation table (empty unless a language was injected).
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;

public abstract class Language {
    public static final String DEFAULT = "en_us";
    private static volatile Language instance = fromMap(Map.of());

    public static Language getInstance() { return instance; }

    public static void inject(Language language) { instance = language; }

    /** Host hook: a language backed by a plain key-to-text map. */
    public static Language fromMap(Map<String, String> entries) {
        Map<String, String> copy = Map.copyOf(entries);
        return new Language() {
            public String getOrDefault(String key, String defaultValue) { return copy.getOrDefault(key, defaultValue); }

            public boolean has(String key) { return copy.containsKey(key); }

            public boolean isDefaultRightToLeft() { return false; }
        };
    }

    /** Reads a lang json ({"key": "text", ...}) into the output. */
    public static void loadFromJson(InputStream input, BiConsumer<String, String> output) {
        JsonObject json = JsonParser.parseReader(new InputStreamReader(input, StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) output.accept(entry.getKey(), entry.getValue().getAsString());
    }

    /** Host hook: the entries of several lang json streams, later ones winning. */
    public static Map<String, String> loadAll(List<InputStream> inputs) {
        Map<String, String> entries = new HashMap<>();
        for (InputStream input : inputs) loadFromJson(input, entries::put);
        return entries;
    }

    public abstract String getOrDefault(String key, String defaultValue);

    public String getOrDefault(String key) { return getOrDefault(key, key); }

    public abstract boolean has(String key);

    public abstract boolean isDefaultRightToLeft();

    /** The text as a sequence of styled code points, in reading order. */
    public FormattedCharSequence getVisualOrder(FormattedText text) {
        return sink -> text.visit((style, string) -> {
            int index = 0;
            for (int i = 0; i < string.length(); ) {
                int codePoint = string.codePointAt(i);
                if (!sink.accept(index++, style, codePoint)) return FormattedText.STOP_ITERATION;
                i += Character.charCount(codePoint);
            }
            return Optional.empty();
        }, Style.EMPTY).isEmpty();
    }

    public List<FormattedCharSequence> getVisualOrder(List<FormattedText> texts) { return texts.stream().map(this::getVisualOrder).toList(); }
}
