/*
 * Lets a server player brush a Lootr brushable block entity through the LootrStaffBrushTarget
 * interface. The call fails at once if another player is already brushing the block. Otherwise
 * LootrStaffBrushLoot decides whether brushing succeeds, and StaffBrushHelper steps the target's
 * own brush method. On success the code clears brush progress and the dusted state, then sends the
 * block to clients.
 */
package com.lanvera.useless.stretcher.mixin;

import com.lanvera.useless.stretcher.content.item.LootrStaffBrushLoot;
import com.lanvera.useless.stretcher.content.item.LootrStaffBrushTarget;
import com.lanvera.useless.stretcher.content.item.StaffBrushHelper;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.storage.loot.LootTable;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;

@Pseudo
@Mixin(targets = "noobanidus.mods.lootr.common.block.entity.LootrBrushableBlockEntity", remap = false)
public abstract class LootrStaffBrushableMixin implements LootrStaffBrushTarget {
    @Shadow
    private int brushCount;

    @Shadow
    @Nullable
    private ResourceKey<LootTable> lootTable;

    @Shadow
    public abstract Player getBrushingPlayer();

    @Shadow
    public abstract boolean IBrushable$brush(long gameTime, Player brusher, Direction side);

    @Shadow
    public abstract void IBrushable$checkReset();

    @Override
    public boolean uselessStretcher$brush(ServerLevel level, ServerPlayer player, Direction direction) {
        Player brushingPlayer = this.getBrushingPlayer();
        // A null brushing player means nobody holds the block, and the same player may carry on.
        // Any other player makes the call return false and changes nothing.
        if (brushingPlayer != null && brushingPlayer != player) {
            return false;
        }
        // The cast goes through Object because the mixin class is not a BlockEntity at compile
        // time. At runtime `this` is the Lootr entity.
        BlockEntity entity = (BlockEntity)(Object)this;
        // The third argument tells the loot helper whether a loot table is still assigned. The
        // supplier advances the target's own brush method through StaffBrushHelper.advance, with
        // the constant 11, this player and this side. A false result leaves the brush count and
        // block state untouched.
        if (!LootrStaffBrushLoot.brush(entity, player, this.lootTable != null, () -> StaffBrushHelper.advance(level, entity, 11, l -> this.IBrushable$brush(l, player, direction)))) {
            return false;
        }
        // The shadowed counter is zeroed before the target's reset check runs.
        this.brushCount = 0;
        this.IBrushable$checkReset();
        BlockState blockState = entity.getBlockState();
        BlockState state = (BlockState)blockState.setValue(BlockStateProperties.DUSTED, 0);
        // setValue returns the same instance when DUSTED is already 0, so the identity test shows
        // whether anything changed. Flag 3 writes the block and notifies neighbours and clients.
        // The else branch only resends the block update with flag 2, so clients still get the
        // reset.
        if (blockState != state) {
            level.setBlock(entity.getBlockPos(), state, 3);
        } else {
            level.sendBlockUpdated(entity.getBlockPos(), blockState, blockState, 2);
        }
        return true;
    }
}
