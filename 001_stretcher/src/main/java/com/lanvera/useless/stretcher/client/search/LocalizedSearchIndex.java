package com.lanvera.useless.stretcher.client.search;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.locale.Language;

/**
 * Case-insensitive search over the localized names shown in the add-on's lists. The revision
 * changes whenever the game's language table is replaced (a language switch or resource reload),
 * so screens know to filter again.
 */
public final class LocalizedSearchIndex {
    private static final LocalizedSearchIndex CURRENT = new LocalizedSearchIndex();
    private Language language;
    private long revision;

    private LocalizedSearchIndex() {
    }

    public static LocalizedSearchIndex current() {
        return CURRENT;
    }

    public long revision() {
        Language now = Language.getInstance();
        if (now != language) {
            language = now;
            revision++;
        }
        return revision;
    }

    /** A searchable entry: its shown name, its id and its mod id. */
    public Document document(String name, String id, String mod) {
        return new Document(lower(name), lower(id), lower(mod));
    }

    private static String lower(String text) {
        return text == null ? "" : text.toLowerCase(Locale.ROOT);
    }

    public record Document(String name, String id, String mod) {}

    /**
     * Whitespace-separated terms that must all match. A term starting with '@' must be contained
     * in the mod id; any other term in the name or the id.
     */
    public record Query(List<String> terms) {
        public static Query parse(String text) {
            List<String> terms = new ArrayList<>();
            for (String term : lower(text).trim().split("\\s+")) {
                if (!term.isEmpty() && !term.equals("@")) terms.add(term);
            }
            return new Query(List.copyOf(terms));
        }

        public boolean empty() {
            return terms.isEmpty();
        }

        public boolean matches(Document document) {
            for (String term : terms) {
                boolean hit = term.startsWith("@")
                        ? document.mod().contains(term.substring(1))
                        : document.name().contains(term) || document.id().contains(term);
                if (!hit) return false;
            }
            return true;
        }
    }
}
