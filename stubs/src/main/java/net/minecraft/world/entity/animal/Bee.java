// Stand-in for the host game's net.minecraft.world.entity.animal.Bee: only the members this project calls.
package net.minecraft.world.entity.animal;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Bee extends Animal {
    private static final EntityDataAccessor<Byte> DATA_FLAGS_ID = SynchedEntityData.defineId(Bee.class, EntityDataSerializers.BYTE);
    private static final int FLAG_HAS_STUNG = 4;
    private static final int FLAG_HAS_NECTAR = 8;

    private int stayOutOfHiveCountdown;
    private int ticksWithoutNectarSinceExitingHive;

    public Bee(EntityType<? extends Bee> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_FLAGS_ID, (byte) 0);
    }

    private boolean getFlag(int flag) {
        return (entityData.get(DATA_FLAGS_ID) & flag) != 0;
    }

    private void setFlag(int flag, boolean set) {
        byte flags = entityData.get(DATA_FLAGS_ID);
        entityData.set(DATA_FLAGS_ID, set ? (byte) (flags | flag) : (byte) (flags & ~flag));
    }

    public boolean hasNectar() {
        return getFlag(FLAG_HAS_NECTAR);
    }

    private void setHasNectar(boolean hasNectar) {
        if (hasNectar)
            resetTicksWithoutNectarSinceExitingHive();
        setFlag(FLAG_HAS_NECTAR, hasNectar);
    }

    public boolean hasStung() {
        return getFlag(FLAG_HAS_STUNG);
    }

    public void setStayOutOfHiveCountdown(int ticks) {
        stayOutOfHiveCountdown = ticks;
    }

    public int getStayOutOfHiveCountdown() {
        return stayOutOfHiveCountdown;
    }

    public void resetTicksWithoutNectarSinceExitingHive() {
        ticksWithoutNectarSinceExitingHive = 0;
    }

    public void dropOffNectar() {
        setHasNectar(false);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (!level().isClientSide) {
            if (stayOutOfHiveCountdown > 0)
                stayOutOfHiveCountdown--;
            if (!hasNectar())
                ticksWithoutNectarSinceExitingHive++;
        }
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("HasNectar", hasNectar());
        tag.putBoolean("HasStung", hasStung());
        // Writes only these three keys; the game's Bee also saves its hive and flower positions,
        // pollination counters and anger.
        tag.putInt("CannotEnterHiveTicks", stayOutOfHiveCountdown);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        setHasNectar(tag.getBoolean("HasNectar"));
        setFlag(FLAG_HAS_STUNG, tag.getBoolean("HasStung"));
        stayOutOfHiveCountdown = tag.getInt("CannotEnterHiveTicks");
    }
}
