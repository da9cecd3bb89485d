/*
 * Drives the doll's story flow end to end on a shared test host, with the server and client
 * stepped in lockstep. The helpers settle, click and tick move both sides forward between inputs;
 * the starfield tests import them. deployAndOpen puts a fresh doll in the world and opens its
 * dialogue, and choose advances story lines until a round's three choices show. The tests cover a
 * full chapter with the library and gallery, refused requests and the daily cap on gains, chapter
 * order and session checks, and how saved progress is read back.
 */
package com.lanvera.useless.stretcher.content.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvera.useless.stretcher.client.TwoIDialogueScreen;
import com.lanvera.useless.stretcher.client.TwoIStoryGalleryScreen;
import com.lanvera.useless.stretcher.client.TwoIStoryLibraryScreen;
import com.lanvera.useless.stretcher.client.TwoIStoryScreen;
import com.lanvera.useless.stretcher.init.ModItems;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

import standin.Host;

/** A story chapter through the doll's dialogue, its 3×3 choices and result; the library and gallery. */
class TwoIStoryTest {
    /**
     * Prefix of the story screen's translation keys. Buttons are found by these raw keys, since
     * the screens' labels read back as the keys themselves.
     */
    private static final String VN = "gui.useless_stretcher.two_i.vn.";

    /** What runs between inputs: the server's and the client's queued work, then the client's copy of the state. */
    static void settle(Host host) {
        // Server work runs first so that anything it queues for the client is there when the
        // client's queue is drained; sync then updates the client's copy of the state.
        host.server.runAllTasks();
        Minecraft.getInstance().runAllTasks();
        host.client.sync();
    }

    static void click(Host host, String label) {
        // The failure message names the open screen, which shows where the flow went off course.
        assertTrue(host.client.click(label), "no " + label + " on " + Minecraft.getInstance().screen);
        settle(host);
    }

    static void tick(Host host, int n) {
        for (int i = 0; i < n; i++) {
            // The supplier answering true gives the server time for all of its per-tick work. Each
            // server tick is followed by a settle and a client tick, so n server ticks are also n
            // client ticks.
            host.server.tickServer(() -> true);
            settle(host);
            host.client.tick();
        }
    }

    static AbstractWidget widget(String label) {
        // Every child is cast to AbstractWidget. Only visible widgets match, and null is returned
        // when none does, which the loop in choose relies on.
        return Minecraft.getInstance().screen.children().stream().map(AbstractWidget.class::cast)
                .filter(w -> w.visible && w.getMessage().getString().equals(label)).findFirst().orElse(null);
    }

    /** Puts a doll item (bond from the item, when given) in the player's hand at x, deploys it (sneak + use) and talks to it. */
    static TwoIDollEntity deployAndOpen(Host host, double x, Integer bond) {
        ServerPlayer player = host.player;
        // Each test passes a different x, so the dolls deployed on the shared host stand apart.
        player.teleportTo(x, 64, 0.5);
        ItemStack stack = new ItemStack(ModItems.TWO_I_DOLL.get());
        if (bond != null) stack.set(com.lanvera.useless.stretcher.init.StretcherComponents.TWO_I_BOND.get(), bond);
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        settle(host);
        // Dolls from earlier tests stay tracked on the shared host, so the new doll is found as
        // the one missing from this snapshot.
        List<TwoIDollEntity> before = TwoIDollEntity.trackedFor(host.server, player.getUUID());
        player.setShiftKeyDown(true);
        player.getMainHandItem().use(player.level(), player, InteractionHand.MAIN_HAND);
        // Sneak is released before interactOn, so talking to the doll is a plain use.
        player.setShiftKeyDown(false);
        // orElseThrow fails the test if the sneak-use spawned no doll.
        TwoIDollEntity doll = TwoIDollEntity.trackedFor(host.server, player.getUUID()).stream()
                .filter(d -> !before.contains(d)).findFirst().orElseThrow();
        player.interactOn(doll, InteractionHand.MAIN_HAND);
        settle(host);
        assertInstanceOf(TwoIDialogueScreen.class, Minecraft.getInstance().screen);
        return doll;
    }

    /** Reads the open story screen's lines until its three choices show, then picks one. */
    private static void choose(Host host, int chapter, int round, int choice) {
        // Round 0 uses the chapter's own keys, and later rounds use three fixed texts. For
        // example, choose(host, 3, 0, 1) looks for "gui.useless_stretcher.two_i.vn.3.choice.1
        // [-1]".
        String label = round == 0 ? VN + chapter + ".choice." + choice : List.of("我愿意听你慢慢说。", "我现在不想听这些。", "我们先歇一会儿吧。").get(choice);
        String suffix = List.of("  [+1]", "  [-1]", "  [±0]").get(choice);
        // There are at most 40 continue clicks. If the choice never shows, the click after the
        // loop fails its assertion.
        for (int i = 0; i < 40 && widget(label + suffix) == null; i++) click(host, VN + "continue");
        click(host, label + suffix);
    }

    @Test
    void chapterRunsFromTheDialogueThroughThreeRoundsAndShowsInTheLibrary() {
        Host host = Host.shared();
        TwoIDollEntity doll = deployAndOpen(host, 40000.5, null);
        ServerPlayer player = host.player;
        TwoIStoryData data = TwoIStoryData.get(host.server);
        // The doll was deployed without a bond, so the chapter is looked up for bond 0.
        int chapter = data.nextChapter(player.getUUID(), 0);

        click(host, "gui.useless_stretcher.two_i.talk");
        assertInstanceOf(TwoIStoryScreen.class, Minecraft.getInstance().screen);
        // Round * 3 + option reaches the server; +1 earns the configured gain (1), -1 costs 1, ±0 nothing.
        choose(host, chapter, 0, 0);
        assertEquals(1, doll.getGiftScore());
        choose(host, chapter, 1, 1);
        assertEquals(0, doll.getGiftScore());
        assertEquals(0, data.completedMask(player.getUUID()) & 1 << chapter);
        choose(host, chapter, 2, 2);
        // Traced: 0 → +1 gives 1, → -1 gives 0, → ±0 stays 0.
        assertEquals(0, doll.getGiftScore());
        // The last round completes the chapter; the ending leads back to the dialogue.
        assertEquals(1 << chapter, data.completedMask(player.getUUID()) & 1 << chapter);
        // Either continue or return is clicked, for at most 40 steps, until the story screen is
        // left.
        for (int i = 0; i < 40 && Minecraft.getInstance().screen instanceof TwoIStoryScreen; i++) {
            click(host, widget(VN + "continue") != null ? VN + "continue" : VN + "return");
        }
        assertInstanceOf(TwoIDialogueScreen.class, Minecraft.getInstance().screen);

        // The library asks the server for the completed chapters: the one just read can be replayed, chapter 2 (bond 70) not.
        click(host, "gui.useless_stretcher.two_i.library");
        assertInstanceOf(TwoIStoryLibraryScreen.class, Minecraft.getInstance().screen);
        assertTrue(widget(VN + chapter + ".title").active);
        assertFalse(widget(VN + "2.title").active);
        click(host, VN + chapter + ".title");
        assertInstanceOf(TwoIStoryScreen.class, Minecraft.getInstance().screen);
        click(host, VN + "return");
        click(host, VN + "gallery");
        assertInstanceOf(TwoIStoryGalleryScreen.class, Minecraft.getInstance().screen);
        click(host, VN + "next_page");
        click(host, VN + "return");
        assertInstanceOf(TwoIStoryLibraryScreen.class, Minecraft.getInstance().screen);
        // The screen is closed so the next test on the shared host starts without one open.
        Minecraft.getInstance().setScreen(null);
    }

    @Test
    void refusedStartsAndChoicesAnswerStatusTwoAndPositiveChoicesStopAtThreeADay() {
        Host host = Host.shared();
        TwoIDollEntity doll = deployAndOpen(host, 40010.5, 40);
        ServerPlayer player = host.player;
        click(host, "gui.useless_stretcher.two_i.talk");
        assertInstanceOf(TwoIStoryScreen.class, Minecraft.getInstance().screen);
        int chapter = TwoIStoryData.get(host.server).nextChapter(player.getUUID(), 40);
        for (int round = 0; round < 3; round++) choose(host, chapter, round, 0);
        // Bond 40 plus three positive choices gives 43.
        assertEquals(43, doll.getGiftScore());
        // The log is cleared so that getLast below is the server's reply to the forged choice.
        host.loopback.takeLog();
        // A choice whose token is no live session is refused, naming the round it was for.
        com.lanvera.useless.stretcher.network.Network.sendTwoIDollStory(doll.getId(), 1L, 3);
        settle(host);
        assertTrue(host.loopback.takeLog().getLast().contains("status=2, round=1"));
        // A new chapter inside the talk cooldown is refused; the dialogue's talk button comes back.
        Minecraft.getInstance().setScreen(null);
        player.interactOn(doll, InteractionHand.MAIN_HAND);
        settle(host);
        click(host, "gui.useless_stretcher.two_i.talk");
        assertTrue(host.loopback.takeLog().stream().anyMatch(p -> p.contains("status=2, round=-1")));
        assertInstanceOf(TwoIDialogueScreen.class, Minecraft.getInstance().screen);
        assertTrue(widget("gui.useless_stretcher.two_i.talk").active);
        // After the cooldown the next chapter opens, but a fourth positive choice today earns nothing.
        tick(host, 200);
        click(host, "gui.useless_stretcher.two_i.talk");
        assertInstanceOf(TwoIStoryScreen.class, Minecraft.getInstance().screen);
        choose(host, TwoIStoryData.get(host.server).nextChapter(player.getUUID(), 43), 0, 0);
        // This is the fourth positive choice today, so the score stays at 43.
        assertEquals(43, doll.getGiftScore());
        Minecraft.getInstance().setScreen(null);
    }

    @Test
    void chapterOrderFollowsBondAndCompletionAndSessionsOnlyTakeTheirNextRound() {
        // The arguments read as bond, completed mask and last chapter. With nothing done and no
        // last chapter, chapter 0 comes first.
        assertEquals(0, TwoIStorySession.nextChapterFor(100, 0, -1));
        assertEquals(3, TwoIStorySession.nextChapterFor(0, 0b000011, 1));
        // Chapter 2 opens only at bond 70; with everything done the order cycles after the last chapter.
        assertEquals(1, TwoIStorySession.nextChapterFor(69, 0b111011, 5));
        // With the same mask 0b111011 and last chapter 5, only the bond decides whether the
        // unfinished chapter 2 comes next: 69 gives 1, 70 gives 2.
        assertEquals(2, TwoIStorySession.nextChapterFor(70, 0b111011, 5));
        assertEquals(5, TwoIStorySession.nextChapterFor(45, 59, 4));
        assertEquals(1, TwoIStorySession.nextChapterFor(10, 0b111111, 4));

        UUID owner = UUID.randomUUID();
        // This session is for chapter 3 and starts at tick 0. Its accept takes the player, token,
        // encoded choice and current tick.
        TwoIStorySession session = new TwoIStorySession(owner, 3, 0L);
        assertFalse(session.accept(UUID.randomUUID(), session.id(), 0, 1L));
        assertFalse(session.accept(owner, session.id() + 1, 0, 1L));
        // Value 3 belongs to round 1, so it is refused while round 0 is pending.
        assertFalse(session.accept(owner, session.id(), 3, 1L));
        assertTrue(session.accept(owner, session.id(), 2, 1L));
        // Once round 0 is taken, another round-0 value is refused.
        assertFalse(session.accept(owner, session.id(), 1, 1L));
        // At LIFETIME_TICKS the session has expired, so even the correct next round is refused; at
        // tick 2 it passes.
        assertFalse(session.accept(owner, session.id(), 4, TwoIStorySession.LIFETIME_TICKS));
        assertTrue(session.accept(owner, session.id(), 4, 2L));
        assertTrue(session.accept(owner, session.id(), 8, 3L));
        // Values 2, 4 and 8 took rounds 0, 1 and 2. With all three rounds taken the session is
        // finished, and expired(3L) is also true.
        assertTrue(session.finished() && session.expired(3L));
    }

    @Test
    void storyProgressSurvivesSavingAndReadsOldEntries() {
        TwoIStoryData data = new TwoIStoryData();
        UUID a = UUID.randomUUID(), b = UUID.randomUUID(), c = UUID.randomUUID();
        data.complete(a, 0);
        data.complete(a, 3);
        data.complete(a, 6);
        CompoundTag saved = data.save(new CompoundTag(), (HolderLookup.Provider) null);
        CompoundTag old = new CompoundTag();
        old.putUUID("player", b);
        old.putInt("last", 9);
        ((ListTag) saved.get("met_players")).add(old);
        CompoundTag all = new CompoundTag();
        all.putUUID("player", c);
        all.putInt("completed", 0b111111);
        all.putInt("last", 9);
        ((ListTag) saved.get("met_players")).add(all);
        TwoIStoryData loaded = reload(saved);
        // Chapter 6 is ignored; a missing mask means chapter 0 done; the last chapter is clamped to 5.
        assertEquals(0b1001, loaded.completedMask(a));
        assertEquals(1, loaded.completedMask(b));
        // c's last chapter 9 is read as 5. With every chapter done and bond 70, the next chapter
        // is 2.
        assertEquals(2, loaded.nextChapter(c, 70));
        assertEquals(0, loaded.nextChapter(UUID.randomUUID(), 70));
    }

    /**
     * The static load is called through reflection with setAccessible. Any lookup or invocation
     * failure is rethrown as an IllegalStateException, so the test fails with its cause.
     */
    private static TwoIStoryData reload(CompoundTag tag) {
        try {
            var load = TwoIStoryData.class.getDeclaredMethod("load", CompoundTag.class, HolderLookup.Provider.class);
            load.setAccessible(true);
            return (TwoIStoryData) load.invoke(null, tag, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
