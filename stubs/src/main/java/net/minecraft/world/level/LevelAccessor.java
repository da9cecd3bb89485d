// Stand-in for the host game's net.minecraft.world.level.LevelAccessor: only the members this project calls.
package net.minecraft.world.level;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.ticks.LevelTickAccess;

public interface LevelAccessor extends LevelReader, LevelWriter, EntityGetter {
    long nextSubTickCount();

    LevelTickAccess<Block> getBlockTicks();

    LevelTickAccess<Fluid> getFluidTicks();

    LevelData getLevelData();

    @Nullable
    MinecraftServer getServer();

    RandomSource getRandom();

    default long dayTime() { return getLevelData().getDayTime(); }

    /**
     * This default does nothing, while in the game a level notifies the neighbours here, so
     * neighbour updates from setBlock reach no block.
     */
    default void blockUpdated(BlockPos pos, Block block) {}

    /**
     * The tick is dropped here, while the game schedules it through getBlockTicks().
     */
    default void scheduleTick(BlockPos pos, Block block, int delay) {}

    default void levelEvent(int type, BlockPos pos, int data) {}

    default void gameEvent(Object event, BlockPos pos, Object context) {}

    default void playSound(@Nullable net.minecraft.world.entity.player.Player player, BlockPos pos,
                           net.minecraft.sounds.SoundEvent sound, net.minecraft.sounds.SoundSource source, float volume, float pitch) {}

    default void playSound(@Nullable net.minecraft.world.entity.player.Player player, BlockPos pos,
                           net.minecraft.sounds.SoundEvent sound, net.minecraft.sounds.SoundSource source) {}
}
