/*
 * Models one player's in-memory story conversation: an id that acts as a token, the chapter, an
 * expiry tick and the next expected choice round. Choice codes are round times 3 plus an index 0
 * to 2. accept moves the round forward only when the caller, token, code and round all match and
 * the session has not expired or finished. Static helpers decode codes, map an index to a bond
 * change and pick the next chapter.
 */
package com.lanvera.useless.stretcher.content.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public final class TwoIStorySession {
    /**
     * 36,000 ticks, which is 30 minutes at 20 ticks per second.
     */
    public static final long LIFETIME_TICKS = 30 * 60 * 20L;
    public static final int CHOICE_ROUNDS = 3;
    /**
     * The start is random and masked non-negative, so ids from one run are unlikely to match those
     * of another.
     */
    private static final AtomicLong NEXT_ID = new AtomicLong(
            UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE);

    private final UUID player;
    private final long id;
    private final int chapter;
    private final long expiresAt;
    private int expectedRound;

    public TwoIStorySession(UUID player, int chapter, long now) {
        this.player = player;
        // The atomic update gives each constructor call its own id, and it wraps from
        // Long.MAX_VALUE to 1 so ids stay positive.
        this.id = NEXT_ID.updateAndGet(value -> value == Long.MAX_VALUE ? 1L : value + 1L);
        this.chapter = chapter;
        this.expiresAt = now + LIFETIME_TICKS;
    }

    public long id() {
        return id;
    }

    public int chapter() {
        return chapter;
    }

    public int expectedRound() {
        return expectedRound;
    }

    public boolean finished() {
        return expectedRound >= CHOICE_ROUNDS;
    }

    public boolean expired(long now) {
        return finished() || now >= expiresAt;
    }

    public boolean accept(UUID caller, long token, int choice, long now) {
        // Valid codes are 0 to 8. Code 4 is round 1, index 1, and is accepted only while
        // expectedRound is 1, so rounds must come in order and each only once.
        if (!player.equals(caller) || token != id || choice < 0 || choice >= CHOICE_ROUNDS * 3
                || choiceRound(choice) != expectedRound || expired(now)) {
            return false;
        }
        expectedRound++;
        return true;
    }

    public static int choiceRound(int code) {
        return code / 3;
    }

    public static int choiceIndex(int code) {
        return code % 3;
    }

    public static int bondDelta(int choice) {
        return switch (choice) {
            // Index 0 adds 1 to the bond, index 1 takes 1 away, index 2 leaves it as it is, and
            // any other value throws.
            case 0 -> 1;
            case 1 -> -1;
            case 2 -> 0;
            default -> throw new IllegalArgumentException("Invalid 2i story choice");
        };
    }

    public static int nextChapterFor(int bond, int completedMask, int lastChapter) {
        // Chapter 0 comes first until it is completed.
        if ((completedMask & 1) == 0) return 0;
        // A bond under 20 unlocks chapters 1 and 3; 20 adds 4, 40 adds 5 and 70 adds 2, at the end
        // of the order.
        int[] unlocked = bond >= 70 ? new int[]{1, 3, 4, 5, 2}
                : bond >= 40 ? new int[]{1, 3, 4, 5}
                : bond >= 20 ? new int[]{1, 3, 4}
                : new int[]{1, 3};
        for (int chapter : unlocked) if ((completedMask & (1 << chapter)) == 0) return chapter;
        // Once every unlocked chapter is done, the chapter after the last one comes next. For
        // example, a bond of 45 with last chapter 5 gives index 3, then (3+1)%4 = 0, so chapter 1;
        // a last chapter not in the list falls through to chapter 1.
        for (int index = 0; index < unlocked.length; index++) {
            if (unlocked[index] == lastChapter) return unlocked[(index + 1) % unlocked.length];
        }
        return unlocked[0];
    }
}
