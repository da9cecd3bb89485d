/*
 * Brushes a Lootr-managed archaeology block for one player through Lootr methods located by
 * reflection at class load. brush looks up that player's own one-slot inventory and may fill an
 * empty slot with a fresh roll from the block's loot filler. It then runs the supplied brush
 * action and clears any fresh roll the action left behind. When the API was not found, the brush
 * action runs unchanged.
 */
package com.lanvera.useless.stretcher.content.item;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Adds Lootr refill support through reflection, without a compile-time
 * dependency on Lootr; falls back to plain brushing when the API is absent.
 */
public final class LootrStaffBrushLoot {
    /**
     * Resolved once when the class initialises; null when any class or method lookup failed.
     */
    @Nullable
    private static final Api API = findApi();

    private LootrStaffBrushLoot() {
    }

    public static boolean brush(BlockEntity target, ServerPlayer player, boolean replace,
                                BooleanSupplier brush) {
        if (API == null) return brush.getAsBoolean();
        Container container = null;
        try {
            // Anything other than a single-slot container is refused without brushing.
            if (!(API.inventory.invoke(null, target, player) instanceof Container result)
                    || result.getContainerSize() != 1) return false;
            if (result.getItem(0).isEmpty()) {
                // An empty slot is refilled only when replacing is requested and the player has
                // opened this block before; otherwise the call fails. A slot that already holds an
                // item is brushed as is.
                if (!replace || !(boolean) API.hasOpened.invoke(target, player)) return false;
                SimpleContainer filler = new SimpleContainer(1);
                Object provider = API.getFiller.invoke(target);
                API.fill.invoke(provider, target, player, filler);
                ItemStack roll = filler.getItem(0);
                if (roll.isEmpty()) return false;
                // Only a freshly rolled item is cleared again afterwards.
                container = result;
                result.setItem(0, roll);
            }
            return brush.getAsBoolean();
        } catch (ReflectiveOperationException exception) {
            LogUtils.getLogger().warn("Unable to brush Lootr archaeology block at {}",
                    target.getBlockPos(), exception);
            return false;
        } finally {
            // Also runs when the action throws, so a rolled item the action did not use up never
            // stays in the player's inventory.
            if (container != null && !container.getItem(0).isEmpty()) {
                container.setItem(0, ItemStack.EMPTY);
                container.setChanged();
            }
        }
    }

    private record Api(Method inventory, Method hasOpened, Method getFiller, Method fill) {
    }

    @Nullable
    private static Api findApi() {
        try {
            String base = "noobanidus.mods.lootr.common.api.";
            Class<?> providerType = Class.forName(base + "data.ILootrInfoProvider");
            Class<?> apiType = Class.forName(base + "LootrAPI");
            Class<?> fillerType = Class.forName(base + "data.LootFiller");
            return new Api(apiType.getMethod("getInventory", providerType, ServerPlayer.class),
                    providerType.getMethod("hasServerOpened", Player.class),
                    providerType.getMethod("getDefaultFiller"),
                    fillerType.getMethod("unpackLootTable", providerType, Player.class, Container.class));
        } catch (ReflectiveOperationException | LinkageError exception) {
            LogUtils.getLogger().warn("Lootr brush refill API is unavailable", exception);
            return null;
        }
    }
}
