package com.lanvera.useless.compat;

import com.lanvera.useless.core.component.UComponents;

import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IInWorldGridNodeHost;
import appeng.api.networking.security.IActionSource;

import net.minecraft.core.GlobalPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class AE2Compat {
    private AE2Compat() {
    }

    public record LinkedGrid(IGrid grid, IActionSource source) {
    }

    /**
     * The grid of the AE node the stack is linked to, acting as the player. Null when there is no
     * link, its chunk is not loaded, or the node there is not on an active grid.
     */
    public static LinkedGrid resolveLinkedGrid(ItemStack stack, Player player) {
        GlobalPos target = stack.get(UComponents.WIRELESS_LINK_TARGET.get());
        MinecraftServer server = player.getServer();
        if (target == null || server == null) {
            return null;
        }
        ServerLevel level = server.getLevel(target.dimension());
        if (level == null || !level.isLoaded(target.pos())) {
            return null;
        }
        if (!(level.getBlockEntity(target.pos()) instanceof IInWorldGridNodeHost host)) {
            return null;
        }
        IGridNode node = host.getGridNode(null);
        if (node == null || !node.isActive()) {
            return null;
        }
        IGrid grid = node.getGrid();
        return grid == null ? null : new LinkedGrid(grid, IActionSource.ofPlayer(player));
    }
}
