/*
 * Switches a player to creative while they wear all four useful armor pieces and the feature is
 * enabled, and returns them to their earlier mode once the set is broken. The state lives in the
 * player's persistent data: a forced flag plus the mode id taken at the moment of forcing. The
 * tick handler keeps this in line every server tick, and the clone handler carries it onto the new
 * player object so that restoring still works afterwards.
 */
package com.lanvera.useless.stretcher.event;

import com.lanvera.useless.stretcher.config.StretcherConfig;
import com.lanvera.useless.stretcher.init.ModItems;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundGameEventPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "useless_stretcher")
public final class UsefulArmorController {
    private static final String FORCED = "useless_stretcher_useful_armor_forced";
    private static final String PREVIOUS_MODE = "useless_stretcher_useful_armor_previous_mode";

    private UsefulArmorController() {
    }

    @SubscribeEvent
    public static void tick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        CompoundTag data = player.getPersistentData();
        // An absent flag reads as false, so players who were never forced skip the restore.
        boolean forced = data.getBoolean(FORCED);
        boolean complete = hasCompleteSet(player);

        if (complete) {
            if (!forced) {
                data.putBoolean(FORCED, true);
                // The earlier mode is saved only on the first forced tick. Later ticks would
                // otherwise overwrite it with creative: a survival player stores survival once and
                // keeps it.
                data.putInt(PREVIOUS_MODE, player.gameMode.getGameModeForPlayer().getId());
            }
            if (!player.gameMode.getGameModeForPlayer().isCreative()) {
                changeMode(player, GameType.CREATIVE);
            }
            return;
        }

        // A disabled config also reaches this point, because hasCompleteSet then returns false,
        // which ends any forced state.
        if (forced) {
            restore(player, data);
        }
    }

    @SubscribeEvent
    public static void clone(PlayerEvent.Clone event) {
        CompoundTag source = event.getOriginal().getPersistentData();
        CompoundTag target = event.getEntity().getPersistentData();
        // The mode is copied only when the flag is set, so the new player restores the same
        // earlier mode.
        if (source.getBoolean(FORCED)) {
            target.putBoolean(FORCED, true);
            target.putInt(PREVIOUS_MODE, source.getInt(PREVIOUS_MODE));
        }
    }

    private static void restore(ServerPlayer player, CompoundTag data) {
        int previous = data.getInt(PREVIOUS_MODE);
        // Ids that match no game mode yield null and fall back to survival.
        GameType mode = GameType.byNullableId(previous);
        if (mode == null) {
            mode = GameType.SURVIVAL;
        }

        // The keys are cleared before switching, so the restore runs once even if the mode change
        // fails.
        data.remove(FORCED);
        data.remove(PREVIOUS_MODE);
        if (player.gameMode.getGameModeForPlayer() != mode) {
            changeMode(player, mode);
        }
    }

    private static void changeMode(ServerPlayer player, GameType mode) {
        player.setGameMode(mode);
        // Fallback when setGameMode did not take effect: switch directly and notify the client.
        if (player.gameMode.getGameModeForPlayer() == mode || !player.gameMode.changeGameModeForPlayer(mode)) {
            return;
        }
        player.connection.send(new ClientboundGameEventPacket(ClientboundGameEventPacket.CHANGE_GAME_MODE, mode.getId()));
        if (mode != GameType.SPECTATOR) {
            player.setCamera(player);
        }
    }

    /**
     * The config check comes first, so with the feature off no slots are inspected. Each slot must
     * hold exactly its matching piece.
     */
    public static boolean hasCompleteSet(ServerPlayer player) {
        return StretcherConfig.usefulArmorEnabled()
                && isPiece(player.getItemBySlot(EquipmentSlot.HEAD), ModItems.USEFUL_ARMOR_HELMET.get())
                && isPiece(player.getItemBySlot(EquipmentSlot.CHEST), ModItems.USEFUL_ARMOR_CHESTPLATE.get())
                && isPiece(player.getItemBySlot(EquipmentSlot.LEGS), ModItems.USEFUL_ARMOR_LEGGINGS.get())
                && isPiece(player.getItemBySlot(EquipmentSlot.FEET), ModItems.USEFUL_ARMOR_BOOTS.get());
    }

    private static boolean isPiece(ItemStack stack, Item item) {
        return stack.is(item);
    }
}
