/*
 * Runs four checks against the shared Host server and its one player. It checks which staff compat
 * mixins stay unapplied, that the radiation switch and Apotheosis table marking follow their
 * gates, and that a staff force-break runs inside StaffMiningContext. It also checks that the
 * config editor shows its page buttons and that a leaf reward entity round-trips its owner. Every
 * test reuses the same player, and each one that places blocks uses its own x coordinate (50070,
 * 50080) so their blocks do not overlap.
 */
package com.lanvera.useless.stretcher.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvera.useless.stretcher.client.StretcherConfigScreen;
import com.lanvera.useless.stretcher.config.StretcherConfig;
import com.lanvera.useless.stretcher.content.apotheosis.ApotheosisStaffSettings;
import com.lanvera.useless.stretcher.content.apotheosis.ApotheosisTableData;
import com.lanvera.useless.stretcher.content.entity.StaffLeafRewardEntity;
import com.lanvera.useless.stretcher.content.item.StaffMiningContext;
import com.lanvera.useless.stretcher.init.ModItems;
import com.lanvera.useless.stretcher.init.StretcherComponents;
import com.lanvera.useless.utils.mining.MiningDispatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

import org.junit.jupiter.api.Test;

import standin.Host;
import standin.MixinReport;

/** The staff's mixins; Mekanism, Apotheosis, Lootr and MBD2 are absent, so theirs stay off. */
class StaffGatedJobsTest {
    /**
     * Joined with a simple class name, this gives the fully qualified key that
     * MixinReport.collect() uses in its map.
     */
    static final String PKG = "com.lanvera.useless.stretcher.mixin.";

    @Test
    void mixinsApplyOrStayOffByTheirGate() throws Exception {
        Host.shared();
        // Maps each mixin class name to a text state; a name missing from the map gives null, and
        // the startsWith call below then throws instead of failing the assertion.
        Map<String, String> states = MixinReport.collect();
        for (String gated : List.of("StaffRadiationShieldingMixin", "StaffRadiationEntityMixin", "LootrStaffBrushableMixin",
                "Mbd2AsyncSyncMixin", "ApotheosisEnchantingMenuMixin", "ApotheosisEnchantingStatsMixin"))
            assertTrue(states.get(PKG + gated).startsWith("not applied"), gated);
    }

    @Test
    void radiationAndApotheosisAreGatedAndABrokenTableLosesItsRecord() {
        Host host = Host.shared();
        ServerPlayer player = host.player;
        ServerLevel level = player.serverLevel();
        BlockPos table = new BlockPos(50070, 64, 0);
        player.teleportTo(50070.5, 64, 2.5);
        level.setBlock(table, Blocks.ENCHANTING_TABLE.defaultBlockState(), 3);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.WONDROUS_STAFF.get()));
        // The radiation switch is stored; with Mekanism absent nothing else is touched.
        assertFalse(ModList.get().isLoaded("mekanism"));
        // The next assertion reads back only the held staff's radiation component, which must be
        // true afterwards.
        StaffRadiationProtection.configure(player, false, true);
        assertTrue(player.getMainHandItem().get(StretcherComponents.WONDROUS_STAFF_RADIATION_PROTECTION.get()));
        ApotheosisTableData data = ApotheosisTableData.get(host.server);
        var dimension = level.dimension().location();
        assertFalse(StretcherConfig.enableApotheosisCompat(), "no Apotheosis, no option");
        // A real right-click on the table's top face with the staff in the main hand; with the
        // compat option false this must leave no record.
        player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(table), Direction.UP, table, false));
        assertFalse(data.contains(dimension, table), "the staff marks no table while the compat is off");

        // A marked table loses its record when broken, not when the break is cancelled.
        data.put(dimension, table, player.getUUID(), ApotheosisStaffSettings.TABLE_BOOST);
        // Cancels every BreakEvent, so destroyBlock leaves the table standing and the record must
        // survive.
        Consumer<BlockEvent.BreakEvent> protect = e -> e.setCanceled(true);
        NeoForge.EVENT_BUS.addListener(protect);
        try {
            player.gameMode.destroyBlock(table);
        } finally {
            // Unregistering in finally means a throwing destroyBlock cannot leave later tests on
            // the shared bus with all breaks cancelled.
            NeoForge.EVENT_BUS.unregister(protect);
        }
        assertTrue(data.contains(dimension, table));
        // With no listener the break goes through, so the record must be gone.
        player.gameMode.destroyBlock(table);
        assertFalse(data.contains(dimension, table));
    }

    /** A block that notes whether it was removed inside a staff break. */
    static final class Probe extends Block {
        /**
         * One entry per removal, in order: true if StaffMiningContext was active at that moment.
         */
        final List<Boolean> seen = new ArrayList<>();

        Probe() {
            super(BlockBehaviour.Properties.of());
        }

        @Override
        protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
            // super.onRemove is not called; the probe only records the context flag at the instant
            // the block is removed.
            seen.add(StaffMiningContext.active());
        }
    }

    @Test
    void staffForceBreaksRunInTheMiningContext() {
        Host host = Host.shared();
        ServerPlayer player = host.player;
        ServerLevel level = player.serverLevel();
        BlockPos origin = new BlockPos(50080, 64, 0);
        Probe probe = new Probe();
        // The player stands three blocks above the origin column. Both the current and previous
        // pitch are set to 90, so the player looks straight down the three stacked probes.
        player.teleportTo(50080.5, 67, 0.5);
        player.setXRot(90.0F);
        player.xRotO = 90.0F;
        // Two rounds, first with the staff and then with an empty hand. Each round refills origin,
        // origin+1 and origin+2 with probes, so each round can remove three blocks.
        for (ItemStack held : List.of(new ItemStack(ModItems.WONDROUS_STAFF.get()), ItemStack.EMPTY)) {
            for (int i = 0; i < 3; i++) level.setBlock(origin.above(i), probe.defaultBlockState(), 3);
            player.setItemInHand(InteractionHand.MAIN_HAND, held);
            MiningDispatcher.dispatchForceBreak(player, true);
        }
        // The pitch is reset because later tests reuse the same shared player.
        player.setXRot(0.0F);
        player.xRotO = 0.0F;
        // The first three entries come from the staff round and the last three from the empty-hand
        // round, so order matters here.
        assertEquals(List.of(true, true, true, false, false, false), probe.seen, "the staff's chain runs marked, an empty hand's does not");
        // The context must be cleared once the dispatch returns, not left set after the chain.
        assertFalse(StaffMiningContext.active());
    }

    @Test
    void configEditorShowsTheAddOnsKeysAndLeafRewardKeepsItsOwner() {
        Host host = Host.shared();
        // The screen is opened, described as text lines and closed again before any assertion.
        Minecraft.getInstance().setScreen(new StretcherConfigScreen(null));
        List<String> screen = host.client.describeScreen();
        Minecraft.getInstance().setScreen(null);
        for (String button : List.of("previous", "next", "save_page"))
            assertTrue(screen.stream().anyMatch(l -> l.contains("\"useless_stretcher.configuration.editor." + button + "\"")), button + " in " + screen);

        // The leaf reward shows the doll for a doll reward and keeps its owner across a save.
        ServerLevel level = host.player.serverLevel();
        UUID owner = UUID.randomUUID();
        // The third argument, true, makes this a doll reward; the display-stack check below
        // depends on it.
        StaffLeafRewardEntity reward = new StaffLeafRewardEntity(level, owner, true);
        CompoundTag tag = new CompoundTag();
        reward.saveWithoutId(tag);
        // Built with a null owner so that only load(tag) can supply the owner the assertion
        // expects.
        StaffLeafRewardEntity loaded = new StaffLeafRewardEntity(level, null);
        loaded.load(tag);
        assertEquals(owner, loaded.getOwnerId());
        assertSame(ModItems.TWO_I_DOLL.get(), loaded.getDisplayStack().getItem());
    }
}
