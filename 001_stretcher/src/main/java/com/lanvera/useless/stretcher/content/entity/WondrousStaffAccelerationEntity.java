/*
 * Server-side marker that speeds up the block entity at its own block position for a fixed
 * lifetime. Each tick it first offers the extra ticks to CoalescedMachineAccelerationCompat, and
 * only when that returns null does it run the block entity's ticker itself, as many times as
 * AccelerationExecutionBudget admits and before that budget's deadline. Speed is synced so the
 * client renderer can show it; speed and remaining lifetime are saved with the entity.
 */
package com.lanvera.useless.stretcher.content.entity;

import com.lanvera.useless.stretcher.compat.CoalescedMachineAccelerationCompat;
import com.lanvera.useless.stretcher.compat.MachineAccelerationCompat;
import com.lanvera.useless.stretcher.content.acceleration.AccelerationExecutionBudget;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Sits on one block and gives its block entity speed - 1 extra ticks per server tick until its
 * time runs out. Batching machines take the ticks through their own accumulator; others are ticked
 * directly inside the shared acceleration budget.
 */
public final class WondrousStaffAccelerationEntity extends Entity {
    private static final EntityDataAccessor<Integer> SPEED =
            SynchedEntityData.defineId(WondrousStaffAccelerationEntity.class, EntityDataSerializers.INT);
    /**
     * Lifetime in server ticks, counted down in tick.
     */
    private int remaining = 600;

    public WondrousStaffAccelerationEntity(EntityType<? extends WondrousStaffAccelerationEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        setNoGravity(true);
        setInvulnerable(true);
    }

    public int getSpeed() {
        return entityData.get(SPEED);
    }

    public void setSpeed(int speed) {
        // Every stored speed, loaded ones included, passes through
        // EntityTimerAcceleration.normalizeSpeed.
        entityData.set(SPEED, EntityTimerAcceleration.normalizeSpeed(speed));
    }

    @Override
    public void tick() {
        super.tick();
        setDeltaMovement(Vec3.ZERO);
        if (!(level() instanceof ServerLevel level)) return;
        // Pre-decrement: starting at 600, the entity works on 599 ticks and is discarded on the
        // 600th.
        if (--remaining <= 0) {
            discard();
            return;
        }
        BlockPos pos = blockPosition();
        BlockEntity target = level.getBlockEntity(pos);
        // With no live block entity nothing is ticked, but the lifetime still runs down.
        if (target == null || target.isRemoved()) return;
        // Speed counts the normal tick, so speed 4 gives 3 extra ticks.
        int extra = getSpeed() - 1;
        // A non-null result means the batching compat took the ticks into its accumulator, so the
        // direct ticking below is skipped.
        if (CoalescedMachineAccelerationCompat.accumulate(target, extra) != null) return;
        accelerate(level, pos, target, extra);
    }

    @SuppressWarnings("unchecked")
    private static void accelerate(ServerLevel level, BlockPos pos, BlockEntity target, int extra) {
        BlockState state = level.getBlockState(pos);
        // A ticker from the machine compat is preferred; otherwise the block state's own ticker
        // for this level is used, cast because getTicker returns a wildcard type.
        BlockEntityTicker<BlockEntity> ticker = MachineAccelerationCompat.ticker(target);
        if (ticker == null) {
            ticker = (BlockEntityTicker<BlockEntity>) state.getTicker(level, target.getType());
        }
        // No ticker means the block entity has nothing to run.
        if (ticker == null) return;
        // The admitted count is at most extra, limited by the target's remaining cap for this
        // tick, and 0 once the server deadline has passed.
        int admitted = AccelerationExecutionBudget.take(level.getServer(), target, extra);
        long started = System.nanoTime();
        // The earlier of the server deadline and the end of this target's remaining time share.
        long deadline = AccelerationExecutionBudget.deadline(level.getServer(), target);
        try {
            // Stops early when the target is removed during its own ticks or the deadline passes;
            // with 3 admitted, at most 3 ticks run.
            for (int i = 0; i < admitted && !target.isRemoved() && System.nanoTime() < deadline; i++) {
                ticker.tick(level, pos, state, target);
            }
        } finally {
            // Recorded in finally, so the time counts against the target's share even when a tick
            // throws.
            AccelerationExecutionBudget.recordWork(level.getServer(), target, started);
        }
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(SPEED, EntityTimerAcceleration.DEFAULT_SPEED);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("speed")) setSpeed(tag.getInt("speed"));
        // A tag without "remaining" reads 0, so the entity is discarded on its next tick; a
        // missing speed keeps the default.
        remaining = tag.getInt("remaining");
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("speed", getSpeed());
        tag.putInt("remaining", remaining);
    }
}
