/*
 * Builds the line lists and text components for the chapter scenes. Round 0 uses fixed key
 * patterns with set expressions, while later rounds, prompts and the tail of each ending come from
 * TwoILongStory's parsed chapters. Chapter numbers are clamped to 0 to 5 and choices outside 0 to
 * 2 throw. text() turns a Line into a component, using the authored text as fallback for
 * long-story lines.
 */
package com.lanvera.useless.stretcher.client.dialogue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/** Builds the visual-novel line sequences and their translation keys. */
public final class TwoIStoryScript {
    private static final String PREFIX = "gui.useless_stretcher.two_i.vn.";

    /**
     * fallback is null for lines whose text comes only from translation files; player marks lines
     * spoken by the player.
     */
    public record Line(String key, String expression, boolean narration, boolean cg,
                       boolean player, String fallback) {
        public Line(String key, String expression, boolean narration, boolean cg) {
            this(key, expression, narration, cg, false, null);
        }

        public Line(String key, String expression, boolean narration, boolean cg,
                    boolean player) {
            this(key, expression, narration, cg, player, null);
        }
    }

    private TwoIStoryScript() {}

    /**
     * The first line is always opening.0 as narration with a CG; the result holds five lines, or
     * six when bond is negative.
     */
    public static List<Line> opening(int chapter, int bond) {
        int story = chapterIndex(chapter);
        List<Line> lines = new ArrayList<>();
        lines.add(line(story, "opening.0", "calm", true, true));

        // A negative bond adds the chapter's mood line.
        if (bond < 0) lines.add(line(story, "mood", "confused", false, false));
        // story is already clamped, so the default branch handles chapter 5.
        switch (story) {
            case 0 -> {
                lines.add(line(story, "opening.1", "shy", false, false));
                lines.add(line(story, "opening.2", "surprised", false, false));
                lines.add(line(story, "opening.3", "tsundere", false, false));
                lines.add(line(story, "opening.4", "smile", false, false));
            }
            case 1 -> {
                lines.add(line(story, "opening.1", "determined", false, false));
                lines.add(line(story, "opening.2", "guilty", false, false));
                lines.add(line(story, "opening.3", "happy", false, false));
                lines.add(line(story, "opening.4", "confused", false, false));
            }
            case 2 -> {
                lines.add(line(story, "opening.1", "smile", false, false));
                lines.add(line(story, "opening.2", "shy_alt", false, false));
                lines.add(line(story, "opening.3", "determined", false, false));
                lines.add(line(story, "opening.4", "calm", false, false));
            }
            case 3 -> {
                lines.add(line(story, "opening.1", "surprised", false, false));
                lines.add(line(story, "opening.2", "confused", false, false));
                lines.add(line(story, "opening.3", "tsundere", false, false));
                lines.add(line(story, "opening.4", "shy", false, false));
            }
            case 4 -> {
                lines.add(line(story, "opening.1", "determined", false, false));
                lines.add(line(story, "opening.2", "guilty", false, false));
                lines.add(line(story, "opening.3", "happy", false, false));
                lines.add(line(story, "opening.4", "smile", false, false));
            }
            default -> {
                lines.add(line(story, "opening.1", "shy_alt", false, false));
                lines.add(line(story, "opening.2", "calm", false, false));
                lines.add(line(story, "opening.3", "determined", false, false));
                lines.add(line(story, "opening.4", "smile", false, false));
            }
        }
        return List.copyOf(lines);
    }

    /**
     * The list starts with the player's choice line, e.g. chapter 2, answer 1 gives key
     * gui.useless_stretcher.two_i.vn.2.choice.1, followed by branch.1.0 to branch.1.3, where the
     * first and last are narration.
     */
    public static List<Line> branch(int chapter, int choice) {
        int story = chapterIndex(chapter);
        int answer = choiceIndex(choice);
        String path = "branch." + answer + ".";

        // Expressions for the four lines that follow each answer.
        String[] expressions = switch (answer) {
            case 0 -> new String[]{"surprised", "smile", "shy_alt", "happy"};
            case 1 -> new String[]{"surprised", "confused", "tsundere", "calm"};
            default -> new String[]{"confused", "determined", "guilty", "smile"};
        };
        return List.of(
                new Line(PREFIX + story + ".choice." + answer, "calm", false, false, true),
                line(story, path + "0", expressions[0], true, false),
                line(story, path + "1", expressions[1], false, false),
                line(story, path + "2", expressions[2], false, false),
                line(story, path + "3", expressions[3], true, false));
    }

    /**
     * Round 1 is prefixed with the authored opening; when the chapter file gave nothing for this
     * round the scene still shows the fixed opening.4 line.
     */
    public static List<Line> prompt(int chapter, int round) {
        TwoILongStory.Chapter authored = TwoILongStory.chapter(chapterIndex(chapter));
        List<Line> lines = new ArrayList<>();
        if (round == 1) lines.addAll(authored.opening());
        lines.addAll(authored.round(round).prompt());
        return lines.isEmpty() ? List.of(line(chapterIndex(chapter), "opening.4", "calm", false, false)) : lines;
    }

    /**
     * Round 0 uses the fixed branch; later rounds read the authored choice, and a round or choice
     * past the parsed data gives the built-in choice text with no lines.
     */
    public static List<Line> branch(int chapter, int round, int choice) {
        if (round == 0) return branch(chapter, choice);
        // choiceIndex throws here for a choice outside 0 to 2, before any mood is registered.
        TwoILongStory.Choice option = TwoILongStory.chapter(chapterIndex(chapter)).round(round).choice(choiceIndex(choice));
        List<Line> lines = new ArrayList<>();
        String key = PREFIX + chapterIndex(chapter) + ".long.choice." + round + "." + choice;
        // The player's line mood depends only on the choice position: 0 WARM, 1 SERIOUS, 2
        // CURIOUS, registered again on each call.
        TwoIStoryDirection.Mood mood = switch (choice) { case 0 -> TwoIStoryDirection.Mood.WARM; case 1 -> TwoIStoryDirection.Mood.SERIOUS; default -> TwoIStoryDirection.Mood.CURIOUS; };
        TwoIStoryDirection.register(key, mood);
        lines.add(new Line(key, "calm", false, false, true, option.text()));
        lines.addAll(option.lines());
        return List.copyOf(lines);
    }

    /**
     * Two fixed lines, both shown with the CG, precede the authored ending lines.
     */
    public static List<Line> ending(int chapter) {
        int story = chapterIndex(chapter);
        List<Line> lines = new ArrayList<>();
        lines.add(line(story, "ending.0", "calm", true, true));
        lines.add(line(story, "ending.1", "smile", false, true));
        lines.addAll(TwoILongStory.chapter(story).ending());
        return List.copyOf(lines);
    }

    public static Component title(int chapter) {
        return Component.translatable(PREFIX + chapterIndex(chapter) + ".title");
    }

    public static Component choice(int chapter, int choice) {
        return Component.translatable(PREFIX + chapterIndex(chapter)
                + ".choice." + choiceIndex(choice));
    }

    /**
     * Long-round choices are literal authored text rather than translation keys.
     */
    public static Component choice(int chapter, int round, int choice) {
        return round == 0 ? choice(chapter, choice)
                : Component.literal(TwoILongStory.chapter(chapterIndex(chapter)).round(round).choice(choiceIndex(choice)).text());
    }

    /**
     * Lines with a fallback show it when the key has no translation.
     */
    public static Component text(Line line) {
        return line.fallback() == null ? Component.translatable(line.key())
                : Component.translatableWithFallback(line.key(), line.fallback());
    }

    private static Line line(int chapter, String key, String expression,
                             boolean narration, boolean cg) {
        return new Line(PREFIX + chapter + "." + key, expression, narration, cg);
    }

    private static int chapterIndex(int chapter) {
        return Math.max(0, Math.min(5, chapter));
    }

    /**
     * Rejects anything outside 0 to 2 rather than clamping, unlike chapterIndex.
     */
    private static int choiceIndex(int choice) {
        if (choice < 0 || choice > 2) {
            throw new IllegalArgumentException("Unknown story choice: " + choice);
        }
        return choice;
    }
}
