/*
 * Turns a line of story text into a fixed list of cues, one per grapheme cluster or run of
 * repeated pause marks, each carrying pitch, volume, timbre, cadence and a trailing pause. The
 * constructor walks the text once, looks up a mood at each position to pick a profile, and shapes
 * pitch as an arch across each phrase that bends toward the phrase's closing punctuation.
 * advance() then releases the cues one at a time against elapsed time, sharing a cursor and
 * countdown with complete() and finish().
 */
package com.lanvera.useless.stretcher.client.dialogue;

import java.util.ArrayList;
import java.util.List;

/// Derives display cadence and synthetic vocal inflection from story text,
/// grapheme clusters, punctuation, and the mood at each position.
public final class TwoIStoryTimeline {
    public enum Timbre { NATURAL, SOFT, BRIGHT, PLAYER }
    /**
     * revealed is the code point index just past this cue's cluster, so the text shown so far is
     * the first revealed code points, not UTF-16 chars.
     */
    public record Cue(int revealed, int codePoint, boolean voiced, float pitch, float volume,
            Timbre timbre, double cadence, double pauseMs) {}
    private final List<Cue> cues;
    private int cursor;
    /**
     * Countdown to the next cue; it starts at 0, so the first advance() releases the first cue at
     * once.
     */
    private double remainingMs;

    public TwoIStoryTimeline(String key, String text, boolean player, boolean narration) {
        var chars = text.codePoints().toArray();
        var result = new ArrayList<Cue>();
        int sentenceStart = 0;
        for (int i = 0; i < chars.length; ) {
            int cp = chars[i];
            int end = i + 1;
            while (end < chars.length && isCombining(chars[end])) end++;
            // A run such as "..." becomes one cue with one pause, not one pause per mark.
            if (isRepeatedPause(cp)) while (end < chars.length && chars[end] == cp) end++;
            var mood = TwoIStoryDirection.mood(key, text, i);
            var profile = profile(mood);
            int originalEnd = i;
            while (originalEnd < chars.length && !isBoundary(chars[originalEnd])) originalEnd++;
            int voicedBefore = 0;
            for (int b = sentenceStart; b < i; b++) if (Character.isLetterOrDigit(chars[b])) voicedBefore++;
            int voicedAfter = 0;
            for (int a = i + 1; a < originalEnd; a++) if (Character.isLetterOrDigit(chars[a])) voicedAfter++;
            // Goes from 0 at the phrase's first letter toward 1 at its last; 2 letters before and
            // 2 after give .5, the top of the sine arch, and the max guards phrases with no
            // letters.
            double contentPosition = (double) voicedBefore / Math.max(1, voicedBefore + voicedAfter);
            double contour = Math.sin(Math.PI * contentPosition);
            contour += Math.sin((voicedBefore + 1) * 1.71 + sentenceStart * .37) * .16;
            // Near the end of a phrase, glide toward the pitch implied by its closing punctuation.
            if (voicedAfter < 4) {
                int tailTotal = voicedBefore + voicedAfter + 1;
                int tailStart = Math.max(0, tailTotal - 4);
                double tailPosition = (double) tailStart / Math.max(1, tailTotal - 1);
                double tailStartContour = Math.sin(Math.PI * tailPosition)
                        + Math.sin((tailStart + 1) * 1.71 + sentenceStart * .37) * .16;
                // When the text runs out with no closing boundary, the target is -.30.
                double ending = originalEnd < chars.length ? ending(chars[originalEnd]) : -.30;
                // For 5 letters before and 2 after: tailTotal 8, tailStart 4, blend (5-4)/3, a
                // third of the way from the contour at letter 4 toward the ending.
                double blend = (double) (voicedBefore - tailStart) / Math.max(1, tailTotal - 1 - tailStart);
                contour = tailStartContour + (ending - tailStartContour) * blend;
            }
            // Player speech keeps base pitch .95 but still uses the mood's range.
            float pitch = (float) ((player ? .95 : profile.pitch) + profile.range * contour);
            float volume = (float) (profile.volume * (.89 + Math.sin(Math.PI * contentPosition) * .11));
            double cadence = profile.cadence * (1 + .08 * Math.sin(Math.PI * contentPosition)
                    + (voicedBefore == 0 ? profile.hesitation : 0));
            // The last one or two letters of a phrase slow by 10%.
            if (voicedAfter < 2) cadence *= 1.10;
            double pause = pause(cp) * (mood == TwoIStoryDirection.Mood.SHY
                    || mood == TwoIStoryDirection.Mood.UNEASY ? 1.18 : 1.0);
            // Narration is never voiced, and neither are punctuation or spaces; whitespace gets a
            // fixed short cadence.
            result.add(new Cue(end, cp, !narration && Character.isLetterOrDigit(cp),
                    Math.clamp(pitch, .78f, 1.30f), volume,
                    player ? Timbre.PLAYER : profile.timbre,
                    Character.isWhitespace(cp) ? .35 : cadence, pause));
            // Letter counts for the next phrase restart after this boundary cue.
            if (isBoundary(cp)) sentenceStart = end;
            i = end;
        }
        cues = List.copyOf(result);
    }

    /**
     * Returns at most one cue per call, or null while waiting or once done. The new wait replaces
     * any overshoot rather than carrying it: at speed 2 with cadence 1.07 after a '.', 65 × 1.07 =
     * 69.55, plus 220 gives 289.55 ms.
     */
    public Cue advance(double elapsedMs, int speed) {
        if (cursor >= cues.size()) return null;
        remainingMs -= Math.max(0, elapsedMs);
        if (remainingMs > 0) return null;
        var cue = cues.get(cursor++);
        double base = speed == 1 ? 92 : speed == 4 ? 48 : 65;
        remainingMs = Math.max(48, base * cue.cadence()) + cue.pauseMs();
        return cue;
    }
    public List<Cue> cues() { return cues; }
    public boolean complete() { return cursor == cues.size(); }
    /**
     * Marks every cue as consumed without returning any, so complete() becomes true.
     */
    public void finish() { cursor = cues.size(); remainingMs = 0; }

    private record Profile(float pitch, float range, float volume, double cadence,
                           double hesitation, Timbre timbre) {}

    private static Profile profile(TwoIStoryDirection.Mood mood) {
        return switch (mood) {
            case WARM -> new Profile(.99f, .045f, .32f, 1.07, .12, Timbre.SOFT);
            case SHY -> new Profile(1.02f, .025f, .26f, 1.20, .55, Timbre.SOFT);
            case BRIGHT -> new Profile(1.06f, .10f, .36f, .90, 0, Timbre.BRIGHT);
            case PLAYFUL -> new Profile(1.03f, .12f, .34f, .94, .05, Timbre.BRIGHT);
            case CURIOUS -> new Profile(1.02f, .07f, .32f, 1.02, .15, Timbre.NATURAL);
            case SERIOUS -> new Profile(.95f, .035f, .34f, 1.04, 0, Timbre.NATURAL);
            case UNEASY -> new Profile(.98f, .04f, .27f, 1.17, .42, Timbre.SOFT);
            case HURT -> new Profile(.88f, .025f, .23f, 1.28, .26, Timbre.SOFT);
            case STARTLED -> new Profile(1.12f, .08f, .37f, .91, 0, Timbre.BRIGHT);
            case CALM -> new Profile(.96f, .030f, .29f, 1.12, .1, Timbre.SOFT);
        };
    }
    private static boolean isCombining(int cp) {
        int t = Character.getType(cp);
        return t == Character.NON_SPACING_MARK || t == Character.ENCLOSING_MARK
                || t == Character.COMBINING_SPACING_MARK || cp == 0xFE0F;
    }
    private static boolean isRepeatedPause(int cp) { return cp == 0x2026 || cp == '.' || cp == 0x2014; }
    /**
     * Boundaries end a phrase for the pitch contour and reset the letter counts; newline counts as
     * one.
     */
    private static boolean isBoundary(int cp) { return "，,、；;：:。.!！?？…—\n".indexOf(cp) >= 0; }
    /**
     * These are contour targets that are later scaled by the mood's range, so questions rise while
     * dashes and ellipses fall furthest.
     */
    private static double ending(int cp) {
        return switch (cp) {
            case '!', '！' -> .70;
            case '?', '？' -> 1.60;
            case 0x2026, 0x2014 -> -.65;
            default -> -.45;
        };
    }
    /**
     * Milliseconds added after the cue; code points not listed add none.
     */
    private static double pause(int cp) {
        return switch (cp) {
            case ',', '，', '、' -> 110;
            case ':', '：' -> 110;
            case ';', '；', '\n' -> 180;
            case '.', '。', '!', '！', '?', '？' -> 220;
            case 0x2026 -> 330;
            case 0x2014 -> 190;
            default -> 0;
        };
    }
}
