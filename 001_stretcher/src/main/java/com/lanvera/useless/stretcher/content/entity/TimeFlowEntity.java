/*
 * Marker entity whose server tick copies its level's pause state from TimeStopManager into a
 * synced flag that clients read through isEnabled, and counts unpaused ticks until it removes
 * itself. It has no physics or gravity, takes no damage and writes nothing to saves.
 */
package com.lanvera.useless.stretcher.content.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Floating clock marking where a time stop began. It is enabled while time in its level stands
 * still, then fades for 40 ticks and removes itself. Not saved.
 */
public final class TimeFlowEntity extends Entity {
    private static final EntityDataAccessor<Boolean> ENABLED =
            SynchedEntityData.defineId(TimeFlowEntity.class, EntityDataSerializers.BOOLEAN);
    private static final int FADE_TICKS = 40;
    /**
     * Consecutive unpaused server ticks, reset to 0 on every paused tick.
     */
    private int fade;

    public TimeFlowEntity(EntityType<? extends TimeFlowEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        setNoGravity(true);
        setInvulnerable(true);
    }

    public boolean isEnabled() {
        return entityData.get(ENABLED);
    }

    @Override
    public void tick() {
        super.tick();
        // Clearing motion every tick keeps the marker fixed where it was placed.
        setDeltaMovement(Vec3.ZERO);
        // Client copies only read the synced flag; the pause check and removal happen on the
        // server.
        if (!(level() instanceof ServerLevel level)) return;
        boolean paused = TimeStopManager.isPaused(level);
        entityData.set(ENABLED, paused);
        if (paused) {
            fade = 0;
        } else if (++fade >= FADE_TICKS) {
            discard();
        }
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    @Override
    public boolean shouldBeSaved() {
        return false;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Starts enabled, so a new marker reads as enabled before its first server tick.
        builder.define(ENABLED, true);
    }

    /**
     * Nothing is read or written, since shouldBeSaved keeps the entity out of saves.
     */
    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }
}
