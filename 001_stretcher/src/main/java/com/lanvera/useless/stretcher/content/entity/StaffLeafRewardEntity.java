/*
 * Provides a fixed, untouchable marker entity that shows either a staff or a doll item and
 * remembers which player it belongs to. The doll flag lives both in a local field and in synced
 * entity data; getDisplayStack compares the two and rebuilds the item when a synced change
 * arrives. The owner and flag are saved under the "owner" and "doll" tags and restored on load.
 */
package com.lanvera.useless.stretcher.content.entity;

import com.lanvera.useless.stretcher.init.ModEntities;
import com.lanvera.useless.stretcher.init.ModItems;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class StaffLeafRewardEntity extends Entity {
    private static final EntityDataAccessor<Boolean> DOLL_REWARD = SynchedEntityData.defineId(StaffLeafRewardEntity.class, EntityDataSerializers.BOOLEAN);

    private UUID ownerId;
    private boolean dollReward;
    private ItemStack displayStack = new ItemStack((ItemLike) ModItems.WONDROUS_STAFF.get());

    public StaffLeafRewardEntity(EntityType<? extends StaffLeafRewardEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.setNoGravity(true);
        this.setInvulnerable(true);
    }

    public StaffLeafRewardEntity(Level level, UUID ownerId) {
        this(ModEntities.STAFF_LEAF_REWARD.get(), level);
        this.ownerId = ownerId;
    }

    public StaffLeafRewardEntity(Level level, UUID ownerId, boolean dollReward) {
        this(level, ownerId);
        // The synced flag can only be set after the chained constructors run, because the data
        // entry is registered while the base entity is built.
        setDollReward(dollReward);
        this.displayStack = new ItemStack(dollReward ? (ItemLike) ModItems.TWO_I_DOLL.get() : (ItemLike) ModItems.WONDROUS_STAFF.get());
    }

    @Override
    public void tick() {
        super.tick();
        // Physics, gravity and invulnerability are set again every tick and velocity is zeroed, so
        // the entity stays in place even if something changed these flags after construction.
        this.noPhysics = true;
        this.setNoGravity(true);
        this.setInvulnerable(true);
        this.setDeltaMovement(Vec3.ZERO);
        clearFire();
    }

    public UUID getOwnerId() {
        return ownerId;
    }

    public ItemStack getDisplayStack() {
        // A flag received through sync differs from the local copy, which triggers a rebuild of
        // the shown item, so a viewing side picks up the right item without calling the
        // constructor.
        boolean syncedDoll = this.entityData.get(DOLL_REWARD);
        if (syncedDoll != dollReward) {
            dollReward = syncedDoll;
            displayStack = new ItemStack(dollReward ? (ItemLike) ModItems.TWO_I_DOLL.get() : (ItemLike) ModItems.WONDROUS_STAFF.get());
        }
        return displayStack;
    }

    public boolean isDollReward() {
        return this.entityData.get(DOLL_REWARD);
    }

    private void setDollReward(boolean value) {
        dollReward = value;
        this.entityData.set(DOLL_REWARD, value);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    @Override
    public boolean fireImmune() {
        return true;
    }

    @Override
    public boolean isAttackable() {
        return false;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DOLL_REWARD, false);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // A tag without an owner loads as null; saving skips a null owner, so the null survives a
        // save and reload.
        this.ownerId = tag.hasUUID("owner") ? tag.getUUID("owner") : null;
        // A missing "doll" tag reads as false, giving the staff item.
        setDollReward(tag.getBoolean("doll"));
        this.displayStack = new ItemStack(dollReward ? (ItemLike) ModItems.TWO_I_DOLL.get() : (ItemLike) ModItems.WONDROUS_STAFF.get());
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (ownerId != null) tag.putUUID("owner", ownerId);
        tag.putBoolean("doll", dollReward);
    }
}
