package com.lanvera.useless.stretcher.content.entity;

import static com.lanvera.useless.stretcher.content.entity.TwoIStoryTest.click;
import static com.lanvera.useless.stretcher.content.entity.TwoIStoryTest.deployAndOpen;
import static com.lanvera.useless.stretcher.content.entity.TwoIStoryTest.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvera.useless.stretcher.dimension.world.TwoIStarfieldDimensions;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import standin.Host;

/** The starfield invitation from the doll's dialogue: the plot, the courtyard show, first-time rewards, rescue and return. */
class TwoIStarfieldTest {
    private static final ResourceLocation CELL = ResourceLocation.fromNamespaceAndPath("ae2", "creative_storage_cell");

    /** The cells dropped near the player plus those it picked up. */
    private static int rewards(ServerPlayer player) {
        Item cell = BuiltInRegistries.ITEM.get(CELL);
        return player.serverLevel().getEntitiesOfClass(ItemEntity.class, player.getBoundingBox().inflate(16),
                e -> e.getItem().is(cell)).size() + (int) java.util.stream.IntStream.range(0, player.getInventory().getContainerSize())
                .filter(i -> player.getInventory().getItem(i).is(cell)).count();
    }

    private static boolean said(ServerPlayer player, String key) {
        return player.takeSentMessages().stream().anyMatch(m -> m.message().getString().contains("two_i." + key));
    }

    @Test
    void invitationVisitsThePlotWithTheDollShowsTheCourtyardDropsRewardsAndRescuesBack() {
        Host host = Host.shared();
        // The rewards are AE2's creative cell: this input is a world where that item exists.
        if (!BuiltInRegistries.ITEM.containsKey(CELL)) Registry.register(BuiltInRegistries.ITEM, CELL, new Item(new Item.Properties().stacksTo(1)));
        ServerPlayer player = host.player;
        TwoIDollEntity doll = deployAndOpen(host, 40100.5, 100);
        UUID dollId = doll.getUUID();
        click(host, "gui.useless_stretcher.two_i.invite");

        // The player arrives at the entrance of its own plot, the doll 1.5 blocks beside it.
        ServerLevel starfield = host.server.getLevel(TwoIStarfieldDimensions.KEY);
        BlockPos area = TwoIDollService.areaCenter(TwoIStarfieldData.get(host.server).slotFor(player.getUUID()));
        assertEquals(starfield, player.level());
        assertEquals(new Vec3(area.getX() + 0.5, 64, area.getZ() + 17.5), player.position());
        TwoIDollEntity companion = (TwoIDollEntity) starfield.getEntity(dollId);
        assertEquals(player.position().add(1.5, 0, 0), companion.position());
        assertTrue(said(player, "starfield_enter_gate"));
        assertTrue(net.minecraft.client.renderer.DimensionSpecialEffects.forType(starfield.dimensionType())
                instanceof com.lanvera.useless.stretcher.client.render.TwoIStarfieldEffects);

        // Nothing starts at the gate; walking into the courtyard sends the show to this player.
        tick(host, 20);
        host.loopback.takeLog();
        player.teleportTo(player.getX(), player.getY(), player.getZ() - 8);
        tick(host, 20);
        assertTrue(host.loopback.takeLog().stream().anyMatch(p -> p.contains("two_i_starfield_show") && p.contains("center=" + area)));
        assertTrue(said(player, "starfield_show_started"));
        // One reward every three seconds, at most eight, during the 30-second show.
        tick(host, 600);
        assertEquals(8, rewards(player));
        assertEquals(0, TwoIStarfieldData.get(host.server).rewardsRemaining(player.getUUID()));
        assertTrue(said(player, "starfield_finished"));

        // Falling below y 56 rescues the player to where the invitation was accepted; the doll follows.
        player.teleportTo(player.getX(), 50, player.getZ());
        tick(host, 20);
        assertEquals(Level.OVERWORLD, player.level().dimension());
        assertEquals(40100.5, player.getX(), 1e-6);
        assertTrue(said(player, "starfield_rescued"));
        assertEquals(player.level(), TwoIDollEntity.trackedFor(host.server, player.getUUID()).stream()
                .filter(d -> d.getUUID().equals(dollId)).findFirst().orElseThrow().level());
        assertNull(TwoIStarfieldData.get(host.server).returnPoint(player.getUUID()));

        // A second visit replays the show without rewards; void damage there is cancelled and rescues too.
        net.minecraft.client.Minecraft.getInstance().setScreen(null);
        player.interactOn(TwoIDollEntity.trackedFor(host.server, player.getUUID()).stream()
                .filter(d -> d.getUUID().equals(dollId)).findFirst().orElseThrow(), net.minecraft.world.InteractionHand.MAIN_HAND);
        TwoIStoryTest.settle(host);
        click(host, "gui.useless_stretcher.two_i.invite");
        assertEquals(starfield, player.level());
        player.teleportTo(player.getX(), player.getY(), player.getZ() - 8);
        tick(host, 20);
        assertTrue(said(player, "starfield_show_replay"));
        assertFalse(player.hurt(player.damageSources().fellOutOfWorld(), 4.0F));
        assertEquals(Level.OVERWORLD, player.level().dimension());
    }

    @Test
    void plotsAreOnePerPlayerAndTheSavedStateIsChecked() {
        TwoIStarfieldData data = new TwoIStarfieldData();
        UUID a = new UUID(0, 5), b = new UUID(0, 5 + (1 << 20));
        // Hash codes on the same slot probe to the next free one; each player keeps its slot.
        int slot = data.slotFor(a);
        assertEquals(5, slot);
        assertEquals(6, data.slotFor(b));
        assertEquals(slot, data.slotFor(a));
        assertEquals(new BlockPos(-8388600, 64, -8388600), TwoIDollService.areaCenter(0));
        assertEquals(new BlockPos(-8372216, 64, -8372216), TwoIDollService.areaCenter(1025));

        data.beginVisit(a, 0L, true);
        data.beginVisit(b, 0L, false);
        assertEquals(8, data.rewardsRemaining(a));
        assertEquals(0, data.rewardsRemaining(b));
        assertTrue(data.beginCelebration(a, 100L));
        assertFalse(data.beginCelebration(a, 100L));
        CompoundTag saved = data.save(new CompoundTag(), null);
        CompoundTag duplicate = new CompoundTag();
        duplicate.putUUID("player", UUID.randomUUID());
        duplicate.putInt("slot", slot);
        saved.getList("assignments", 10).add(duplicate);
        TwoIStarfieldData loaded = TwoIStarfieldData.load(saved, null);
        assertEquals(slot, loaded.slotFor(a));
        assertEquals(700L, loaded.celebrationEnd(a));
        assertTrue(loaded.awaitsCourtyardEntry(b));
        assertEquals(0, loaded.rewardsRemaining(b));
    }
}
