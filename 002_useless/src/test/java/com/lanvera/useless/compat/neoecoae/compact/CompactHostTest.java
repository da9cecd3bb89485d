/*
 * Checks that the two compact NeoECOAE controllers report a formed panel at level nine in both
 * level fields, while a plain crafting controller keeps level four. It then sends a pattern
 * preview through MenuDataCodecs on the patterns channel, as if from the player's open menu. A
 * menu whose holder names the compact crafting host's position must take the preview and mark the
 * chunk unsaved. A preview naming another position must throw IllegalArgumentException and leave
 * the chunk saved. The unsaved flag is cleared before each receive, so afterwards it shows only
 * whether the host marked itself changed.
 */
package com.lanvera.useless.compat.neoecoae.compact;

import static org.junit.jupiter.api.Assertions.*;

import cn.dancingsnow.neoecoae.blocks.entity.computation.ECOComputationSystemBlockEntity;
import cn.dancingsnow.neoecoae.blocks.entity.crafting.ECOCraftingSystemBlockEntity;
import cn.dancingsnow.neoecoae.gui.crafting.PatternPreviewCodec;
import cn.dancingsnow.neoecoae.network.MenuDataCodecs;
import cn.dancingsnow.neoecoae.network.MenuDataTransport;

import com.lanvera.useless.compat.neoecoae.compact.entity.CompactC9BlockEntity;
import com.lanvera.useless.compat.neoecoae.compact.entity.CompactF9BlockEntity;
import com.lanvera.useless.init.ModBlockEntities;
import com.lanvera.useless.init.ModBlocks;
import com.lowdragmc.lowdraglib2.gui.factory.BlockUIMenuType;
import com.lowdragmc.lowdraglib2.gui.holder.ModularUIContainerMenu;

import io.netty.buffer.Unpooled;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;

import standin.Host;

/** Compact NeoECOAE hosts (their mod is absent: hosts built in place) through the base mod's mixins. */
class CompactHostTest {
    @Test
    void compactHostsShowLevelNineAndKeepTheirPatternPreview() {
        Host host = Host.shared();
        ServerLevel level = host.server.overworld();
        ServerPlayer player = host.player;
        // Far from the chain mining test's x of 60070, so the two tests' blocks do not overlap.
        BlockPos pos = new BlockPos(60060, 64, 0);
        // Flag 3 updates neighbours and clients; the state read back here is passed to each block
        // entity built below.
        level.setBlock(pos, ModBlocks.ADVANCED_ALLOY_FURNACE.get().defaultBlockState(), 3);
        BlockState state = level.getBlockState(pos);

        // Each entity here reuses the furnace's block entity type; only the compact crafting host
        // is later added to the level.
        assertEquals(new ECOComputationSystemBlockEntity.ComputationControllerPanelState(true, 9, 9),
                new CompactC9BlockEntity(ModBlockEntities.ADVANCED_ALLOY_FURNACE.get(), pos, state).getComputationControllerPanelState());
        CompactF9BlockEntity compact = new CompactF9BlockEntity(ModBlockEntities.ADVANCED_ALLOY_FURNACE.get(), pos, state);
        assertEquals(new ECOCraftingSystemBlockEntity.CraftingControllerPanelState(true, 9, 9), compact.getCraftingControllerPanelState());
        // Ordinary hosts keep their own level.
        assertEquals(4, new ECOCraftingSystemBlockEntity(ModBlockEntities.ADVANCED_ALLOY_FURNACE.get(), pos, state)
                .getCraftingControllerPanelState().level());

        // A pattern preview sent from the compact host's open menu is taken by the host, which marks itself changed.
        level.setBlockEntity(compact);
        ModularUIContainerMenu menu = new ModularUIContainerMenu(null, 1) {
            @Override public ItemStack quickMoveStack(Player p, int index) { return ItemStack.EMPTY; }

            @Override public boolean stillValid(Player p) { return true; }
        };
        // The preview's block position must match this holder's position to be accepted.
        menu.uiHolder = new BlockUIMenuType.BlockUIHolder(pos);
        player.containerMenu = menu;
        CompoundTag preview = new CompoundTag();
        preview.putString("pattern", "useless_mod:useful_ingot");
        // The frame is the target position followed by the encoded preview.
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), level.registryAccess());
        buf.writeBlockPos(pos);
        PatternPreviewCodec.write(buf, preview);
        // Cleared first so the next assertion sees only what receive marks.
        level.getChunkAt(pos).setUnsaved(false);
        MenuDataCodecs.receive(player, MenuDataTransport.Channel.PATTERNS, buf);
        assertTrue(level.getChunkAt(pos).isUnsaved());
        // Nothing left unread means receive consumed both the position and the preview.
        assertEquals(0, buf.readableBytes());

        // A preview naming another block than the menu's host is refused.
        RegistryFriendlyByteBuf wrong = new RegistryFriendlyByteBuf(Unpooled.buffer(), level.registryAccess());
        wrong.writeBlockPos(pos.above());
        PatternPreviewCodec.write(wrong, new CompoundTag());
        level.getChunkAt(pos).setUnsaved(false);
        assertThrows(IllegalArgumentException.class, () -> MenuDataCodecs.receive(player, MenuDataTransport.Channel.PATTERNS, wrong));
        assertFalse(level.getChunkAt(pos).isUnsaved());
        player.containerMenu = null;
        level.removeBlock(pos, false);
    }
}
