// Stand-in for the host game's net.minecraft.world.entity.animal.Turtle: only the members this project calls.
package net.minecraft.world.entity.animal;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Turtle extends Animal {
    private static final EntityDataAccessor<Boolean> HAS_EGG = SynchedEntityData.defineId(Turtle.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> LAYING_EGG = SynchedEntityData.defineId(Turtle.class, EntityDataSerializers.BOOLEAN);

    int layEggCounter;

    public Turtle(EntityType<? extends Turtle> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(HAS_EGG, false);
        builder.define(LAYING_EGG, false);
    }

    public boolean hasEgg() {
        return entityData.get(HAS_EGG);
    }

    void setHasEgg(boolean hasEgg) {
        entityData.set(HAS_EGG, hasEgg);
    }

    public boolean isLayingEgg() {
        return entityData.get(LAYING_EGG);
    }

    void setLayingEgg(boolean layingEgg) {
        layEggCounter = layingEgg ? 1 : 0;
        entityData.set(LAYING_EGG, layingEgg);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Saves only the egg flag; the game's Turtle also stores its home and travel positions.
        tag.putBoolean("HasEgg", hasEgg());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        setHasEgg(tag.getBoolean("HasEgg"));
    }
}
