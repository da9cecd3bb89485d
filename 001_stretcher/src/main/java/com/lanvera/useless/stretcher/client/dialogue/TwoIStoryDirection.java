/*
 * Resolves the mood a dialogue line is spoken with from its translation key. A fixed table, built
 * once, covers the short chapter lines, and a mutable table of long-story lines is filled by
 * TwoILongStory while parsing and by TwoIStoryScript when a long choice is built; an entry in the
 * long table wins over the fixed one. For a few listed lines mood() switches to another mood once
 * the display position reaches an anchor phrase, which is matched in any of its listed language
 * variants. All positions are counted in code points.
 */
package com.lanvera.useless.stretcher.client.dialogue;

import java.util.HashMap;
import java.util.Map;

/** Holds the mood each dialogue line is delivered with, keyed by translation key. */
public final class TwoIStoryDirection {
    public enum Mood { WARM, SHY, BRIGHT, PLAYFUL, CURIOUS, SERIOUS, UNEASY, HURT, STARTLED, CALM }

    private static final String PREFIX = "gui.useless_stretcher.two_i.vn.";

    /**
     * Map.copyOf makes the fixed table immutable after class initialisation.
     */
    private static final Map<String, Mood> LINES = createDirections();
    /**
     * Shared static state: register adds entries and clearLongDirections empties it whenever the
     * long-story cache is reset.
     */
    private static final Map<String, Mood> LONG_LINES = new java.util.HashMap<>();

    private TwoIStoryDirection() {}

    /**
     * A null key gives CALM; otherwise the long table is checked first, then the fixed table, then
     * CALM.
     */
    public static Mood baseMood(String key) {
        return key == null ? Mood.CALM : LONG_LINES.getOrDefault(key, LINES.getOrDefault(key, Mood.CALM));
    }

    public static void register(String key, Mood mood) { LONG_LINES.put(key, mood); }
    public static void clearLongDirections() { LONG_LINES.clear(); }

    public static Mood at(String key, String text, int codePointIndex) {
        return mood(key, text, codePointIndex);
    }

    /** Returns the base mood, changed at text anchors for selected lines. */
    public static Mood mood(String key, String text, int codePointIndex) {
        // The base is computed before the null check so a null key still yields CALM.
        Mood base = baseMood(key);

        if (key == null || text == null || text.isEmpty()) return base;
        // A negative position is treated as the start of the text.
        int index = Math.max(0, codePointIndex);
        return switch (key) {
            case PREFIX + "0.opening.1" -> {
                // The later check overrides the earlier one, so past the first anchor the mood is
                // CURIOUS and past the second it becomes SHY.
                Mood mood = after(text, index, "你呢？", "What's your name?") ? Mood.CURIOUS : base;
                if (after(text, index, "……", "...You")) mood = Mood.SHY;
                yield mood;
            }
            case PREFIX + "0.opening.2" -> {
                Mood mood = after(text, index, "草里有东西", "草裡有東西", "Something in the grass") ? Mood.UNEASY : base;
                if (after(text, index, "哦，叶子", "喔，葉子", "oh. A leaf")) mood = Mood.CALM;
                if (after(text, index, "咳，你", "Ahem.")) mood = Mood.SHY;
                yield mood;
            }
            case PREFIX + "4.opening.2" -> split(text, index, base, Mood.UNEASY, Mood.SHY, "你会不会笑话我呀", "你會不會笑話我呀", "Will you laugh at me?");
            case PREFIX + "4.branch.1.2" -> split(text, index, base, Mood.HURT, Mood.SERIOUS, "不过这一页", "不過這一頁", "I'm keeping this page");
            case PREFIX + "5.branch.2.2" -> split(text, index, base, Mood.CALM, Mood.PLAYFUL, "于是它", "於是它", "so it politely");
            case PREFIX + "2.branch.0.2" -> split(text, index, base, Mood.WARM, Mood.SHY, "我当然也会等", "我當然也會等", "of course I'll wait");
            default -> base;
        };
    }

    /**
     * Returns the fallback when no anchor occurs, the "before" mood for positions ahead of the
     * anchor and the "after" mood from the anchor on; e.g. with the anchor at code point 3,
     * position 2 gives before and 3 gives after.
     */
    private static Mood split(String text, int index, Mood fallback, Mood before, Mood after, String... boundary) {
        int point = anchorPoint(text, boundary);
        return point < 0 ? fallback : index < point ? before : after;
    }
    /**
     * True only when an anchor exists and the position has reached it; with no anchor the caller
     * keeps its current mood.
     */
    private static boolean after(String text, int index, String... boundary) {
        int point = anchorPoint(text, boundary);
        return point >= 0 && index >= point;
    }

    /**
     * Takes the earliest match among all variants, then converts that char index to a code point
     * count so a surrogate pair counts as one position; returns -1 when nothing matches.
     */
    private static int anchorPoint(String text, String... anchors) {
        int found = Integer.MAX_VALUE;
        for (String anchor : anchors) {
            int characterIndex = text.indexOf(anchor);
            if (characterIndex >= 0) found = Math.min(found, characterIndex);
        }
        return found == Integer.MAX_VALUE ? -1 : text.codePointCount(0, found);
    }

    /**
     * Six calls fill chapters 0 to 5; each passes four opening moods, six branch moods and three
     * choice moods.
     */
    private static Map<String, Mood> createDirections() {
        Map<String, Mood> moods = new java.util.HashMap<>();
        chapter(moods, 0, Mood.UNEASY, new Mood[]{Mood.SHY, Mood.STARTLED, Mood.SERIOUS, Mood.CURIOUS},
                new Mood[]{Mood.WARM, Mood.WARM, Mood.UNEASY, Mood.HURT, Mood.BRIGHT, Mood.PLAYFUL},
                new Mood[]{Mood.WARM, Mood.PLAYFUL, Mood.CURIOUS}, Mood.WARM);
        chapter(moods, 1, Mood.SERIOUS, new Mood[]{Mood.BRIGHT, Mood.UNEASY, Mood.BRIGHT, Mood.CURIOUS},
                new Mood[]{Mood.BRIGHT, Mood.WARM, Mood.SERIOUS, Mood.SERIOUS, Mood.PLAYFUL, Mood.PLAYFUL},
                new Mood[]{Mood.WARM, Mood.PLAYFUL, Mood.CURIOUS}, Mood.BRIGHT);
        chapter(moods, 2, Mood.UNEASY, new Mood[]{Mood.PLAYFUL, Mood.SHY, Mood.SERIOUS, Mood.WARM},
                new Mood[]{Mood.WARM, Mood.SHY, Mood.HURT, Mood.HURT, Mood.BRIGHT, Mood.PLAYFUL},
                new Mood[]{Mood.WARM, Mood.PLAYFUL, Mood.CURIOUS}, Mood.WARM);
        chapter(moods, 3, Mood.UNEASY, new Mood[]{Mood.SERIOUS, Mood.STARTLED, Mood.SERIOUS, Mood.WARM},
                new Mood[]{Mood.WARM, Mood.SERIOUS, Mood.SERIOUS, Mood.HURT, Mood.PLAYFUL, Mood.BRIGHT},
                new Mood[]{Mood.WARM, Mood.PLAYFUL, Mood.PLAYFUL}, Mood.WARM);
        chapter(moods, 4, Mood.UNEASY, new Mood[]{Mood.BRIGHT, Mood.SHY, Mood.UNEASY, Mood.UNEASY},
                new Mood[]{Mood.BRIGHT, Mood.WARM, Mood.HURT, Mood.HURT, Mood.BRIGHT, Mood.PLAYFUL},
                new Mood[]{Mood.WARM, Mood.SERIOUS, Mood.PLAYFUL}, Mood.PLAYFUL);
        chapter(moods, 5, Mood.UNEASY, new Mood[]{Mood.WARM, Mood.UNEASY, Mood.CALM, Mood.WARM},
                new Mood[]{Mood.PLAYFUL, Mood.WARM, Mood.HURT, Mood.HURT, Mood.CALM, Mood.PLAYFUL},
                new Mood[]{Mood.WARM, Mood.SERIOUS, Mood.PLAYFUL}, Mood.WARM);
        return Map.copyOf(moods);
    }

    /**
     * Opening moods go to keys opening.1 onward, one above their array index; choice i takes
     * branches[2i] for branch.i.1 and branches[2i+1] for branch.i.2, so branches needs twice as
     * many entries as choices. For chapter 0, branch.1.2 gets branches[3], HURT.
     */
    private static void chapter(Map<String, Mood> moods, int chapter, Mood opening,
                                Mood[] openingLines, Mood[] branches, Mood[] choices, Mood ending) {
        String prefix = PREFIX + chapter + ".";
        moods.put(prefix + "mood", opening);
        moods.put(prefix + "ending.1", ending);
        for (int i = 0; i < openingLines.length; i++) moods.put(prefix + "opening." + (i + 1), openingLines[i]);
        for (int i = 0; i < choices.length; i++) {
            moods.put(prefix + "choice." + i, choices[i]);
            moods.put(prefix + "branch." + i + ".1", branches[i * 2]);
            moods.put(prefix + "branch." + i + ".2", branches[i * 2 + 1]);
        }
    }
}
