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
    /**
     * The doll flag is synced so the client picks the right display item; displayStack itself is
     * local to each side.
     */
    private static final EntityDataAccessor<Boolean> DOLL_REWARD = SynchedEntityData.m_135353_(StaffLeafRewardEntity.class, EntityDataSerializers.f_135035_);

    private UUID ownerId;
    private boolean dollReward;
    /**
     * The default matches the DOLL_REWARD default of false.
     */
    private ItemStack displayStack = new ItemStack((ItemLike) ModItems.WONDROUS_STAFF.get());

    public StaffLeafRewardEntity(EntityType<? extends StaffLeafRewardEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
        this.m_20331_(true);
    }

    public StaffLeafRewardEntity(Level level, UUID ownerId) {
        this(ModEntities.STAFF_LEAF_REWARD.get(), level);
        this.ownerId = ownerId;
    }

    public StaffLeafRewardEntity(Level level, UUID ownerId, boolean dollReward) {
        this(level, ownerId);
        setDollReward(dollReward);
        this.displayStack = new ItemStack(dollReward ? (ItemLike) ModItems.TWO_I_DOLL.get() : (ItemLike) ModItems.WONDROUS_STAFF.get());
    }

    /**
     * The three constructor flags are re-applied after super every tick, so they hold even if the
     * base tick changes them, and motion is zeroed each tick.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();
        this.f_19794_ = true;
        this.m_20242_(true);
        this.m_20331_(true);
        this.m_20256_(Vec3.f_82478_);
        m_20095_();
    }

    public UUID getOwnerId() {
        return ownerId;
    }

    /**
     * Rebuilds the stack only when the synced flag differs from the local copy, which happens on
     * the client after a sync. This avoids allocating on every call.
     */
    public ItemStack getDisplayStack() {
        boolean syncedDoll = this.f_19804_.m_135370_(DOLL_REWARD);
        if (syncedDoll != dollReward) {
            dollReward = syncedDoll;
            displayStack = new ItemStack(dollReward ? (ItemLike) ModItems.TWO_I_DOLL.get() : (ItemLike) ModItems.WONDROUS_STAFF.get());
        }
        return displayStack;
    }

    public boolean isDollReward() {
        return this.f_19804_.m_135370_(DOLL_REWARD);
    }

    /**
     * Keeps the field and the synced value in step. The field is what gets written to the tag on
     * save.
     */
    private void setDollReward(boolean value) {
        dollReward = value;
        this.f_19804_.m_135381_(DOLL_REWARD, value);
    }

    /**
     * Always refuses damage.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    @Override
    public boolean m_5825_() {
        return true;
    }

    @Override
    public boolean m_6097_() {
        return false;
    }

    /**
     * Registers DOLL_REWARD with false before any constructor body runs, which setDollReward
     * depends on.
     */
    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DOLL_REWARD, false);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // A missing owner loads as null, and a null owner is then saved without an "owner" key.
        this.ownerId = tag.m_128403_("owner") ? tag.m_128342_("owner") : null;
        // A missing "doll" key reads as false, which gives the staff display.
        setDollReward(tag.m_128471_("doll"));
        this.displayStack = new ItemStack(dollReward ? (ItemLike) ModItems.TWO_I_DOLL.get() : (ItemLike) ModItems.WONDROUS_STAFF.get());
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        if (ownerId != null) tag.m_128362_("owner", ownerId);
        tag.m_128379_("doll", dollReward);
    }
}
