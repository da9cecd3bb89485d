// Stand-in for the host game's net.minecraft.world.entity.Entity: only the members this project calls.
// Plain behaviour: position, rotation, motion, a level, UUID and id, synched data, persistent data,
// removal, NBT save/load and a simple tick that moves the entity by its motion.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityAccess;
import net.minecraft.world.level.entity.EntityInLevelCallback;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.capabilities.EntityCapability;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentHolder;

public abstract class Entity extends AttachmentHolder implements SyncedDataHolder, EntityAccess {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    public static final String UUID_TAG = "UUID";

    protected static final EntityDataAccessor<Byte> DATA_SHARED_FLAGS_ID = SynchedEntityData.defineId(Entity.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Integer> DATA_AIR_SUPPLY_ID = SynchedEntityData.defineId(Entity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Optional<Component>> DATA_CUSTOM_NAME = SynchedEntityData.defineId(Entity.class, EntityDataSerializers.OPTIONAL_COMPONENT);
    private static final EntityDataAccessor<Boolean> DATA_CUSTOM_NAME_VISIBLE = SynchedEntityData.defineId(Entity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_SILENT = SynchedEntityData.defineId(Entity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_NO_GRAVITY = SynchedEntityData.defineId(Entity.class, EntityDataSerializers.BOOLEAN);
    protected static final EntityDataAccessor<Pose> DATA_POSE = SynchedEntityData.defineId(Entity.class, EntityDataSerializers.POSE);
    private static final EntityDataAccessor<Integer> DATA_TICKS_FROZEN = SynchedEntityData.defineId(Entity.class, EntityDataSerializers.INT);

    protected static final int FLAG_ONFIRE = 0;
    private static final int FLAG_SHIFT_KEY_DOWN = 1;
    private static final int FLAG_SPRINTING = 3;
    private static final int FLAG_SWIMMING = 4;
    private static final int FLAG_INVISIBLE = 5;
    protected static final int FLAG_GLOWING = 6;
    protected static final int FLAG_FALL_FLYING = 7;

    private final EntityType<?> type;
    private int id = ENTITY_COUNTER.incrementAndGet();
    private Level level;
    private Vec3 position = Vec3.ZERO;
    private BlockPos blockPosition = BlockPos.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    public float yRotO;
    public float xRotO;
    public double xo;
    public double yo;
    public double zo;
    public double xOld;
    public double yOld;
    public double zOld;
    private AABB bb;
    private boolean onGround;
    public boolean horizontalCollision;
    public boolean verticalCollision;
    public boolean verticalCollisionBelow;
    public boolean minorHorizontalCollision;
    public boolean hurtMarked;
    public boolean hasImpulse;
    public float fallDistance;
    public int tickCount;
    public boolean noPhysics;
    protected boolean wasTouchingWater;
    protected final RandomSource random = RandomSource.create();
    private int remainingFireTicks;
    protected UUID uuid = UUID.randomUUID();
    protected String stringUUID = uuid.toString();
    private EntityDimensions dimensions;
    private float eyeHeight;
    private boolean invulnerable;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private final Set<String> tags = new HashSet<>();
    private RemovalReason removalReason;
    private EntityInLevelCallback levelCallback = EntityInLevelCallback.NULL;
    private int portalCooldown;
    protected final SynchedEntityData entityData;
    private CompoundTag persistentData;
    private boolean isAddedToLevel;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.getDimensions();
        this.eyeHeight = dimensions.eyeHeight();
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        builder.define(DATA_SHARED_FLAGS_ID, (byte) 0);
        builder.define(DATA_AIR_SUPPLY_ID, getMaxAirSupply());
        builder.define(DATA_CUSTOM_NAME_VISIBLE, false);
        builder.define(DATA_CUSTOM_NAME, Optional.empty());
        builder.define(DATA_SILENT, false);
        builder.define(DATA_NO_GRAVITY, false);
        builder.define(DATA_POSE, Pose.STANDING);
        builder.define(DATA_TICKS_FROZEN, 0);
        defineSynchedData(builder);
        this.entityData = builder.build();
        setPos(0.0, 0.0, 0.0);
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(CompoundTag tag);

    protected abstract void addAdditionalSaveData(CompoundTag tag);

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
        if (DATA_POSE.equals(accessor))
            refreshDimensions();
    }

    public SynchedEntityData getEntityData() {
        return entityData;
    }

    // ---- identity ----

    public EntityType<?> getType() {
        return type;
    }

    @Override
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
        this.stringUUID = uuid.toString();
    }

    public String getStringUUID() {
        return stringUUID;
    }

    public String getScoreboardName() {
        return stringUUID;
    }

    public Component getName() {
        Component custom = getCustomName();
        return custom != null ? custom : getTypeName();
    }

    protected Component getTypeName() {
        return type.getDescription();
    }

    /**
     * Returns the plain name; the game's version adds team formatting, a hover event and the UUID
     * as insertion text.
     */
    public Component getDisplayName() {
        return getName();
    }

    public Component getCustomName() {
        return entityData.get(DATA_CUSTOM_NAME).orElse(null);
    }

    public boolean hasCustomName() {
        return entityData.get(DATA_CUSTOM_NAME).isPresent();
    }

    public void setCustomName(Component name) {
        entityData.set(DATA_CUSTOM_NAME, Optional.ofNullable(name));
    }

    public boolean isCustomNameVisible() {
        return entityData.get(DATA_CUSTOM_NAME_VISIBLE);
    }

    public void setCustomNameVisible(boolean visible) {
        entityData.set(DATA_CUSTOM_NAME_VISIBLE, visible);
    }

    public Set<String> getTags() {
        return tags;
    }

    public boolean addTag(String tag) {
        return tags.size() < 1024 && tags.add(tag);
    }

    public boolean removeTag(String tag) {
        return tags.remove(tag);
    }

    /** NeoForge: data kept with the entity and saved under "NeoForgeData". */
    public CompoundTag getPersistentData() {
        if (persistentData == null)
            persistentData = new CompoundTag();
        return persistentData;
    }

    // ---- level ----

    public Level level() {
        return level;
    }

    protected void setLevel(Level level) {
        this.level = level;
    }

    public void setLevelCallback(EntityInLevelCallback callback) {
        this.levelCallback = callback;
    }

    public EntityInLevelCallback getLevelCallback() {
        return levelCallback;
    }

    public MinecraftServer getServer() {
        return level == null ? null : level.getServer();
    }

    public RegistryAccess registryAccess() {
        return level.registryAccess();
    }

    public RandomSource getRandom() {
        return random;
    }

    /**
     * One shared set for all entities; the game returns the level's damage sources, backed by its
     * registry.
     */
    public DamageSources damageSources() {
        return DamageSources.INSTANCE;
    }

    /** NeoForge: called when the level starts tracking the entity. */
    public void onAddedToLevel() {
        isAddedToLevel = true;
    }

    /** NeoForge: called when the level stops tracking the entity. */
    public void onRemovedFromLevel() {
        isAddedToLevel = false;
    }

    public final boolean isAddedToLevel() {
        return isAddedToLevel;
    }

    public boolean isAlwaysTicking() {
        return false;
    }

    public boolean shouldBeSaved() {
        // The game additionally refuses to save a vehicle carrying exactly one player; this stub
        // checks only the removal reason and riding.
        return (removalReason == null || removalReason.shouldSave()) && !isPassenger();
    }

    // ---- removal ----

    public boolean isRemoved() {
        return removalReason != null;
    }

    public RemovalReason getRemovalReason() {
        return removalReason;
    }

    public void remove(RemovalReason reason) {
        setRemoved(reason);
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    public void kill() {
        remove(RemovalReason.KILLED);
    }

    public void onClientRemoval() {
    }

    @Override
    public final void setRemoved(RemovalReason reason) {
        if (removalReason == null)
            removalReason = reason;
        if (removalReason.shouldDestroy())
            stopRiding();
        new ArrayList<>(passengers).forEach(Entity::stopRiding);
        levelCallback.onRemove(reason);
    }

    protected void unsetRemoved() {
        removalReason = null;
    }

    /** NeoForge: brings a removed entity back. */
    public void revive() {
        unsetRemoved();
    }

    public boolean isAlive() {
        return !isRemoved();
    }

    public void checkDespawn() {
    }

    // ---- position and rotation ----

    public Vec3 position() {
        return position;
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public double getX(double scale) {
        return position.x + getBbWidth() * scale;
    }

    public double getY(double scale) {
        return position.y + getBbHeight() * scale;
    }

    public double getZ(double scale) {
        return position.z + getBbWidth() * scale;
    }

    public double getEyeY() {
        return position.y + eyeHeight;
    }

    public int getBlockX() {
        return blockPosition.getX();
    }

    public int getBlockY() {
        return blockPosition.getY();
    }

    public int getBlockZ() {
        return blockPosition.getZ();
    }

    @Override
    public BlockPos blockPosition() {
        return blockPosition;
    }

    public BlockPos getOnPos() {
        return BlockPos.containing(position.x, position.y - 0.2, position.z);
    }

    public ChunkPos chunkPosition() {
        return new ChunkPos(blockPosition);
    }

    public final void setPosRaw(double x, double y, double z) {
        // Calls onMove only when the block position changes, whereas the game calls it on every
        // change of position, even within one block.
        if (position.x != x || position.y != y || position.z != z) {
            position = new Vec3(x, y, z);
            BlockPos block = BlockPos.containing(x, y, z);
            if (!block.equals(blockPosition)) {
                blockPosition = block;
                levelCallback.onMove();
            }
        }
    }

    public void setPos(double x, double y, double z) {
        setPosRaw(x, y, z);
        setBoundingBox(makeBoundingBox());
    }

    public final void setPos(Vec3 pos) {
        setPos(pos.x, pos.y, pos.z);
    }

    public void setOldPosAndRot() {
        xo = xOld = getX();
        yo = yOld = getY();
        zo = zOld = getZ();
        yRotO = yRot;
        xRotO = xRot;
    }

    public void absMoveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot % 360.0F);
        setXRot(Math.max(-90.0F, Math.min(90.0F, xRot) % 360.0F));
        setOldPosAndRot();
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPosRaw(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        setOldPosAndRot();
        setBoundingBox(makeBoundingBox());
    }

    public void moveTo(double x, double y, double z) {
        moveTo(x, y, z, getYRot(), getXRot());
    }

    public void moveTo(Vec3 pos) {
        moveTo(pos.x, pos.y, pos.z);
    }

    public void moveTo(BlockPos pos, float yRot, float xRot) {
        moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, xRot);
    }

    /**
     * Riders are put at the exact target coordinates; the game places each one through its
     * vehicle's rider positioning.
     */
    public void teleportTo(double x, double y, double z) {
        if (level instanceof ServerLevel) {
            moveTo(x, y, z, getYRot(), getXRot());
            for (Entity passenger : passengers)
                passenger.moveTo(x, y, z, passenger.getYRot(), passenger.getXRot());
        }
    }

    public boolean teleportTo(ServerLevel target, double x, double y, double z, Set<RelativeMovement> relatives, float yRot, float xRot) {
        if (target == level) {
            moveTo(x, y, z, yRot, xRot);
            setYHeadRot(yRot);
            return true;
        }
        Entity moved = changeDimension(new DimensionTransition(target, new Vec3(x, y, z), Vec3.ZERO, yRot, xRot, DimensionTransition.DO_NOTHING));
        return moved != null;
    }

    /**
     * Moves the entity to another level, as a fresh copy of itself there (the old one is removed
     * with CHANGED_DIMENSION). In the same level the entity itself is moved.
     */
    public Entity changeDimension(DimensionTransition transition) {
        // Unlike the game, passengers are not carried to the new level and the transition's
        // post-transition callback never runs.
        if (!(level instanceof ServerLevel) || isRemoved())
            return null;
        ServerLevel target = transition.newLevel();
        Vec3 pos = transition.pos();
        if (target == level) {
            moveTo(pos.x, pos.y, pos.z, transition.yRot(), transition.xRot());
            setDeltaMovement(transition.speed());
            return this;
        }
        Entity copy = getType().create(target);
        if (copy == null)
            return null;
        copy.restoreFrom(this);
        copy.moveTo(pos.x, pos.y, pos.z, transition.yRot(), transition.xRot());
        copy.setDeltaMovement(transition.speed());
        setRemoved(RemovalReason.CHANGED_DIMENSION);
        target.addDuringTeleport(copy);
        return copy;
    }

    public void restoreFrom(Entity source) {
        CompoundTag tag = source.saveWithoutId(new CompoundTag());
        tag.remove("Dimension");
        load(tag);
        portalCooldown = source.portalCooldown;
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        if (Float.isFinite(yRot))
            this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        if (Float.isFinite(xRot))
            this.xRot = xRot;
    }

    public float getYHeadRot() {
        return 0.0F;
    }

    public void setYHeadRot(float yHeadRot) {
    }

    public void setYBodyRot(float yBodyRot) {
    }

    public float getViewYRot(float partialTick) {
        return partialTick == 1.0F ? yRot : yRotO + (yRot - yRotO) * partialTick;
    }

    public float getViewXRot(float partialTick) {
        return partialTick == 1.0F ? xRot : xRotO + (xRot - xRotO) * partialTick;
    }

    public Vec3 getLookAngle() {
        return getViewVector(1.0F);
    }

    public Vec3 getViewVector(float partialTick) {
        return calculateViewVector(getViewXRot(partialTick), getViewYRot(partialTick));
    }

    protected final Vec3 calculateViewVector(float xRot, float yRot) {
        float pitch = xRot * ((float) Math.PI / 180.0F);
        float yaw = -yRot * ((float) Math.PI / 180.0F);
        float cosYaw = (float) Math.cos(yaw);
        float sinYaw = (float) Math.sin(yaw);
        float cosPitch = (float) Math.cos(pitch);
        float sinPitch = (float) Math.sin(pitch);
        return new Vec3(sinYaw * cosPitch, -sinPitch, cosYaw * cosPitch);
    }

    public final Vec3 getEyePosition() {
        return new Vec3(getX(), getEyeY(), getZ());
    }

    public final Vec3 getEyePosition(float partialTick) {
        double x = xo + (getX() - xo) * partialTick;
        double y = yo + (getY() - yo) * partialTick + eyeHeight;
        double z = zo + (getZ() - zo) * partialTick;
        return new Vec3(x, y, z);
    }

    public Vec3 getPosition(float partialTick) {
        return new Vec3(xo + (getX() - xo) * partialTick, yo + (getY() - yo) * partialTick, zo + (getZ() - zo) * partialTick);
    }

    public float distanceTo(Entity other) {
        return (float) Math.sqrt(distanceToSqr(other));
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = getX() - x;
        double dy = getY() - y;
        double dz = getZ() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.position());
    }

    public double distanceToSqr(Vec3 pos) {
        return distanceToSqr(pos.x, pos.y, pos.z);
    }

    public boolean closerThan(Entity other, double distance) {
        return distanceToSqr(other) < distance * distance;
    }

    // ---- motion ----

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void setDeltaMovement(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }

    public void addDeltaMovement(Vec3 motion) {
        setDeltaMovement(deltaMovement.add(motion));
    }

    public void push(double x, double y, double z) {
        setDeltaMovement(deltaMovement.add(x, y, z));
        hasImpulse = true;
    }

    /**
     * Empty; in the game this pushes two overlapping entities apart.
     */
    public void push(Entity other) {
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public void resetFallDistance() {
        fallDistance = 0.0F;
    }

    public boolean isNoGravity() {
        return entityData.get(DATA_NO_GRAVITY);
    }

    public void setNoGravity(boolean noGravity) {
        entityData.set(DATA_NO_GRAVITY, noGravity);
    }

    protected double getDefaultGravity() {
        return 0.0;
    }

    public final double getGravity() {
        return isNoGravity() ? 0.0 : getDefaultGravity();
    }

    protected void applyGravity() {
        double gravity = getGravity();
        if (gravity != 0.0)
            setDeltaMovement(deltaMovement.add(0.0, -gravity, 0.0));
    }

    /**
     * Moves by the given offset. Without noPhysics a downward move stops on the top of the first
     * non-air block below (no other collision is computed).
     */
    public void move(MoverType type, Vec3 offset) {
        if (offset.lengthSqr() == 0.0 && !onGround) {
            checkGround(getY());
            return;
        }
        double x = getX() + offset.x;
        double y = getY() + offset.y;
        double z = getZ() + offset.z;
        verticalCollision = false;
        verticalCollisionBelow = false;
        horizontalCollision = false;
        minorHorizontalCollision = false;
        if (!noPhysics && level != null && offset.y <= 0.0) {
            BlockPos below = BlockPos.containing(x, y - 1.0E-4, z);
            if (!level.getBlockState(below).isAir()) {
                y = Math.max(y, below.getY() + 1.0);
                verticalCollision = true;
                verticalCollisionBelow = true;
                setDeltaMovement(deltaMovement.x, 0.0, deltaMovement.z);
            }
        }
        onGround = verticalCollisionBelow;
        if (onGround) { // checkFallDamage: landing turns the fall distance into fall damage
            if (fallDistance > 0.0F)
                causeFallDamage(fallDistance, 1.0F, damageSources().fall());
            fallDistance = 0.0F;
        }
        else if (offset.y < 0.0)
            fallDistance -= (float) offset.y;
        setPos(x, y, z);
    }

    /**
     * Always false and passes nothing on; the game's base version forwards the fall to each
     * passenger unless the type is fall-damage immune.
     */
    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) {
        return false;
    }

    private void checkGround(double y) {
        if (noPhysics || level == null)
            return;
        onGround = !level.getBlockState(BlockPos.containing(getX(), y - 1.0E-4, getZ())).isAir();
    }

    // ---- bounding box and size ----

    @Override
    public final AABB getBoundingBox() {
        return bb;
    }

    public final void setBoundingBox(AABB bb) {
        this.bb = bb;
    }

    protected AABB makeBoundingBox() {
        return dimensions.makeBoundingBox(position);
    }

    public EntityDimensions getDimensions(Pose pose) {
        return type.getDimensions();
    }

    public void refreshDimensions() {
        EntityDimensions next = getDimensions(getPose());
        this.dimensions = next;
        this.eyeHeight = next.eyeHeight();
        setBoundingBox(makeBoundingBox());
    }

    public final float getBbWidth() {
        return dimensions.width();
    }

    public final float getBbHeight() {
        return dimensions.height();
    }

    public final float getEyeHeight() {
        return eyeHeight;
    }

    public final float getEyeHeight(Pose pose) {
        return getDimensions(pose).eyeHeight();
    }

    // ---- pose and flags ----

    public Pose getPose() {
        return entityData.get(DATA_POSE);
    }

    public void setPose(Pose pose) {
        entityData.set(DATA_POSE, pose);
    }

    public boolean hasPose(Pose pose) {
        return getPose() == pose;
    }

    protected boolean getSharedFlag(int flag) {
        return (entityData.get(DATA_SHARED_FLAGS_ID) & 1 << flag) != 0;
    }

    protected void setSharedFlag(int flag, boolean set) {
        byte flags = entityData.get(DATA_SHARED_FLAGS_ID);
        entityData.set(DATA_SHARED_FLAGS_ID, (byte) (set ? flags | 1 << flag : flags & ~(1 << flag)));
    }

    public boolean isShiftKeyDown() {
        return getSharedFlag(FLAG_SHIFT_KEY_DOWN);
    }

    public void setShiftKeyDown(boolean down) {
        setSharedFlag(FLAG_SHIFT_KEY_DOWN, down);
    }

    public boolean isSteppingCarefully() {
        return isShiftKeyDown();
    }

    public boolean isCrouching() {
        return hasPose(Pose.CROUCHING);
    }

    public boolean isDiscrete() {
        return isShiftKeyDown();
    }

    public boolean isSprinting() {
        return getSharedFlag(FLAG_SPRINTING);
    }

    public void setSprinting(boolean sprinting) {
        setSharedFlag(FLAG_SPRINTING, sprinting);
    }

    public boolean isSwimming() {
        return getSharedFlag(FLAG_SWIMMING);
    }

    public void setSwimming(boolean swimming) {
        setSharedFlag(FLAG_SWIMMING, swimming);
    }

    public boolean isVisuallySwimming() {
        return hasPose(Pose.SWIMMING);
    }

    public boolean isInvisible() {
        return getSharedFlag(FLAG_INVISIBLE);
    }

    public void setInvisible(boolean invisible) {
        setSharedFlag(FLAG_INVISIBLE, invisible);
    }

    public boolean isCurrentlyGlowing() {
        return getSharedFlag(FLAG_GLOWING);
    }

    public void setGlowingTag(boolean glowing) {
        setSharedFlag(FLAG_GLOWING, glowing);
    }

    public boolean isSilent() {
        return entityData.get(DATA_SILENT);
    }

    public void setSilent(boolean silent) {
        entityData.set(DATA_SILENT, silent);
    }

    public int getMaxAirSupply() {
        return 300;
    }

    public int getAirSupply() {
        return entityData.get(DATA_AIR_SUPPLY_ID);
    }

    public void setAirSupply(int air) {
        entityData.set(DATA_AIR_SUPPLY_ID, air);
    }

    public int getTicksFrozen() {
        return entityData.get(DATA_TICKS_FROZEN);
    }

    public void setTicksFrozen(int ticks) {
        entityData.set(DATA_TICKS_FROZEN, ticks);
    }

    // ---- fire, water, invulnerability ----

    public int getRemainingFireTicks() {
        return remainingFireTicks;
    }

    public void setRemainingFireTicks(int ticks) {
        remainingFireTicks = ticks;
    }

    public void igniteForSeconds(float seconds) {
        igniteForTicks((int) (seconds * 20.0F));
    }

    public void igniteForTicks(int ticks) {
        if (remainingFireTicks < ticks)
            setRemainingFireTicks(ticks);
    }

    public void clearFire() {
        setRemainingFireTicks(0);
    }

    public boolean isOnFire() {
        return !fireImmune() && (remainingFireTicks > 0 || level != null && level.isClientSide && getSharedFlag(FLAG_ONFIRE));
    }

    public boolean fireImmune() {
        return type.fireImmune();
    }

    /**
     * wasTouchingWater is never set by this stub's tick, so this stays false; the game updates it
     * each tick from the surrounding fluid.
     */
    public boolean isInWater() {
        return wasTouchingWater;
    }

    /**
     * The game also counts rain and bubble columns; here only water.
     */
    public boolean isInWaterOrRain() {
        return isInWater();
    }

    /**
     * Fixed false, as is isUnderWater below; the game reads the fluid at the entity.
     */
    public boolean isInLava() {
        return false;
    }

    public boolean isUnderWater() {
        return false;
    }

    public boolean isInvulnerable() {
        return invulnerable;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    /**
     * Leaves out the game's tag checks: damage that bypasses invulnerability, fire damage on
     * fire-immune entities and fall damage on fall-immune types.
     */
    public boolean isInvulnerableTo(DamageSource source) {
        return isRemoved() || invulnerable && !source.isCreativePlayer();
    }

    /**
     * Returns true for any source the entity is not invulnerable to and sets no hurt mark; the
     * game's base method marks the entity hurt and returns false.
     */
    public boolean hurt(DamageSource source, float amount) {
        return !isInvulnerableTo(source);
    }

    public boolean isAttackable() {
        return true;
    }

    public boolean isPickable() {
        return false;
    }

    public boolean isPushable() {
        return false;
    }

    public boolean canBeHitByProjectile() {
        return isAlive() && isPickable();
    }

    public boolean isIgnoringBlockTriggers() {
        return false;
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean ignoreExplosion() {
        return false;
    }

    public int getPortalCooldown() {
        return portalCooldown;
    }

    public void setPortalCooldown(int cooldown) {
        portalCooldown = cooldown;
    }

    public void setPortalCooldown() {
        portalCooldown = 300;
    }

    public boolean isOnPortalCooldown() {
        return portalCooldown > 0;
    }

    // ---- riding ----

    public Entity getVehicle() {
        return vehicle;
    }

    public boolean isPassenger() {
        return vehicle != null;
    }

    public boolean isVehicle() {
        return !passengers.isEmpty();
    }

    public List<Entity> getPassengers() {
        return List.copyOf(passengers);
    }

    public Entity getFirstPassenger() {
        return passengers.isEmpty() ? null : passengers.get(0);
    }

    public boolean startRiding(Entity vehicle) {
        return startRiding(vehicle, false);
    }

    /**
     * The force flag is ignored and nothing is checked, while the game refuses a vehicle that is
     * itself riding this entity, directly or further up, and one that cannot take a passenger.
     */
    public boolean startRiding(Entity vehicle, boolean force) {
        if (vehicle == this || vehicle == this.vehicle)
            return false;
        if (isPassenger())
            stopRiding();
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        return true;
    }

    public void stopRiding() {
        removeVehicle();
    }

    public void removeVehicle() {
        if (vehicle != null) {
            Entity old = vehicle;
            vehicle = null;
            old.passengers.remove(this);
        }
    }

    public void ejectPassengers() {
        for (Entity passenger : new ArrayList<>(passengers))
            passenger.stopRiding();
    }

    public Entity getRootVehicle() {
        Entity root = this;
        while (root.isPassenger())
            root = root.getVehicle();
        return root;
    }

    public LivingEntity getControllingPassenger() {
        return null;
    }

    public boolean isControlledByLocalInstance() {
        return isEffectiveAi();
    }

    public boolean isEffectiveAi() {
        return level != null && !level.isClientSide;
    }

    /**
     * The first non-air block along the view ray within the distance (steps of 0.05 blocks), or a
     * miss at the end of the ray. Fluids are not looked at.
     */
    public HitResult pick(double hitDistance, float partialTicks, boolean hitFluids) {
        // Each non-air block counts as a whole cube whatever its shape, and hitFluids is ignored;
        // the game clips against block outline shapes.
        Vec3 from = getEyePosition(partialTicks);
        Vec3 view = getViewVector(partialTicks);
        Vec3 to = from.add(view.x * hitDistance, view.y * hitDistance, view.z * hitDistance);
        BlockPos last = BlockPos.containing(from.x, from.y, from.z);
        for (double d = 0.0; d <= hitDistance; d += 0.05) {
            Vec3 at = from.add(view.x * d, view.y * d, view.z * d);
            BlockPos pos = BlockPos.containing(at.x, at.y, at.z);
            if (!pos.equals(last) || d == 0.0) {
                if (!level.getBlockState(pos).isAir()) {
                    Direction face = d == 0.0 ? Direction.getNearest(-view.x, -view.y, -view.z)
                            : Direction.getNearest(last.getX() - pos.getX(), last.getY() - pos.getY(), last.getZ() - pos.getZ());
                    return new BlockHitResult(at, face, pos, d == 0.0);
                }
                last = pos;
            }
        }
        return BlockHitResult.miss(to, Direction.getNearest(view.x, view.y, view.z), BlockPos.containing(to.x, to.y, to.z));
    }

    /** NeoForge: the entity capability registered for this entity's type, or null. */
    public <T, C> T getCapability(EntityCapability<T, C> capability, C context) {
        return capability.getCapability(this, context);
    }

    public <T> T getCapability(EntityCapability<T, Void> capability) {
        return capability.getCapability(this, null);
    }

    // ---- interaction ----

    public InteractionResult interact(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public InteractionResult interactAt(Player player, Vec3 vec, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public boolean skipAttackInteraction(Entity attacker) {
        return false;
    }

    public void playerTouch(Player player) {
    }

    public ItemStack getPickResult() {
        return ItemStack.EMPTY;
    }

    public void handleEntityEvent(byte id) {
    }

    /**
     * Plays nothing, like the overload below; the game plays the sound at the entity unless it is
     * silent.
     */
    public void playSound(SoundEvent sound, float volume, float pitch) {
    }

    public void playSound(SoundEvent sound) {
    }

    public ItemEntity spawnAtLocation(ItemStack stack) {
        return spawnAtLocation(stack, 0.0F);
    }

    public ItemEntity spawnAtLocation(ItemStack stack, float yOffset) {
        if (stack.isEmpty() || level == null || level.isClientSide)
            return null;
        ItemEntity item = new ItemEntity(level, getX(), getY() + yOffset, getZ(), stack);
        item.setDefaultPickUpDelay();
        level.addFreshEntity(item);
        return item;
    }

    /**
     * Always false; the game compares teams.
     */
    public boolean isAlliedTo(Entity other) {
        return false;
    }

    public boolean canChangeDimensions(Level from, Level to) {
        return isAlive();
    }

    public void sendSystemMessage(Component message) {
    }

    // ---- tick ----

    /** The level increments tickCount before calling tick, as the game does. */
    public void tick() {
        baseTick();
    }

    /**
     * Counts fire down but deals no fire damage and updates no water, lava or freezing state, all
     * of which the game's base tick does.
     */
    public void baseTick() {
        if (isPassenger() && getVehicle().isRemoved())
            stopRiding();
        xOld = xo;
        yOld = yo;
        zOld = zo;
        xo = getX();
        yo = getY();
        zo = getZ();
        xRotO = getXRot();
        yRotO = getYRot();
        if (portalCooldown > 0)
            portalCooldown--;
        if (remainingFireTicks > 0) {
            if (fireImmune())
                remainingFireTicks = Math.max(0, remainingFireTicks - 4);
            else
                remainingFireTicks--;
        }
        if (level != null && !level.isClientSide)
            setSharedFlag(FLAG_ONFIRE, remainingFireTicks > 0);
        if (level != null && getY() < level.getMinBuildHeight() - 64)
            onBelowWorld();
    }

    protected void onBelowWorld() {
        discard();
    }

    public void rideTick() {
        setDeltaMovement(Vec3.ZERO);
        tick();
        // Sets the rider on top of the vehicle's box; the game asks the vehicle to position the
        // rider at its own seat offset.
        if (vehicle != null)
            setPos(vehicle.getX(), vehicle.getY() + vehicle.getBbHeight(), vehicle.getZ());
    }

    // ---- saving ----

    public boolean save(CompoundTag tag) {
        if (isRemoved() && !getRemovalReason().shouldSave())
            return false;
        String id = getEncodeId();
        if (id == null)
            return false;
        tag.putString("id", id);
        saveWithoutId(tag);
        return true;
    }

    public final String getEncodeId() {
        ResourceLocation key = EntityType.getKey(type);
        return type.canSerialize() && key != null ? key.toString() : null;
    }

    public CompoundTag saveWithoutId(CompoundTag tag) {
        tag.put("Pos", newDoubleList(getX(), getY(), getZ()));
        tag.put("Motion", newDoubleList(deltaMovement.x, deltaMovement.y, deltaMovement.z));
        tag.put("Rotation", newFloatList(getYRot(), getXRot()));
        tag.putFloat("FallDistance", fallDistance);
        tag.putShort("Fire", (short) remainingFireTicks);
        tag.putShort("Air", (short) getAirSupply());
        tag.putBoolean("OnGround", onGround);
        tag.putBoolean("Invulnerable", invulnerable);
        tag.putInt("PortalCooldown", portalCooldown);
        tag.putUUID(UUID_TAG, getUUID());
        Component custom = getCustomName();
        // Stored as plain text, so style and translation are lost and load gives back a literal;
        // the game stores the component as JSON.
        if (custom != null)
            tag.putString("CustomName", custom.getString());
        // The game also saves CustomNameVisible, TicksFrozen and the glowing tag, which this stub
        // neither writes nor reads.
        if (isNoGravity())
            tag.putBoolean("NoGravity", true);
        if (isSilent())
            tag.putBoolean("Silent", true);
        if (!tags.isEmpty()) {
            ListTag list = new ListTag();
            for (String t : tags)
                list.add(StringTag.valueOf(t));
            tag.put("Tags", list);
        }
        if (persistentData != null)
            tag.put("NeoForgeData", persistentData.copy());
        if (level != null) {
            CompoundTag attachmentTag = serializeAttachments(registryAccess());
            if (attachmentTag != null)
                tag.put(ATTACHMENTS_NBT_KEY, attachmentTag);
        }
        addAdditionalSaveData(tag);
        if (isVehicle()) {
            ListTag riders = new ListTag();
            for (Entity passenger : passengers) {
                CompoundTag rider = new CompoundTag();
                if (passenger.save(rider))
                    riders.add(rider);
            }
            if (!riders.isEmpty())
                tag.put("Passengers", riders);
        }
        return tag;
    }

    public void load(CompoundTag tag) {
        ListTag pos = tag.getList("Pos", Tag.TAG_DOUBLE);
        ListTag motion = tag.getList("Motion", Tag.TAG_DOUBLE);
        ListTag rotation = tag.getList("Rotation", Tag.TAG_FLOAT);
        // No sanity checks here: the game zeroes motion components above 10 in magnitude and
        // rejects non-finite positions.
        if (motion.size() == 3)
            setDeltaMovement(motion.getDouble(0), motion.getDouble(1), motion.getDouble(2));
        if (pos.size() == 3) {
            setPosRaw(pos.getDouble(0), pos.getDouble(1), pos.getDouble(2));
            xo = xOld = getX();
            yo = yOld = getY();
            zo = zOld = getZ();
        }
        if (rotation.size() == 2) {
            setYRot(rotation.getFloat(0));
            setXRot(rotation.getFloat(1));
            yRotO = getYRot();
            xRotO = getXRot();
        }
        setYHeadRot(getYRot());
        setYBodyRot(getYRot());
        fallDistance = tag.getFloat("FallDistance");
        remainingFireTicks = tag.getShort("Fire");
        if (tag.contains("Air"))
            setAirSupply(tag.getShort("Air"));
        onGround = tag.getBoolean("OnGround");
        invulnerable = tag.getBoolean("Invulnerable");
        portalCooldown = tag.getInt("PortalCooldown");
        if (tag.hasUUID(UUID_TAG))
            setUUID(tag.getUUID(UUID_TAG));
        if (tag.contains("CustomName", Tag.TAG_STRING))
            setCustomName(Component.literal(tag.getString("CustomName")));
        setNoGravity(tag.getBoolean("NoGravity"));
        setSilent(tag.getBoolean("Silent"));
        tags.clear();
        ListTag tagList = tag.getList("Tags", Tag.TAG_STRING);
        for (int i = 0; i < tagList.size(); i++)
            tags.add(tagList.getString(i));
        if (tag.contains("NeoForgeData", Tag.TAG_COMPOUND))
            persistentData = tag.getCompound("NeoForgeData").copy();
        if (level != null && tag.contains(ATTACHMENTS_NBT_KEY, Tag.TAG_COMPOUND))
            deserializeAttachments(registryAccess(), tag.getCompound(ATTACHMENTS_NBT_KEY));
        readAdditionalSaveData(tag);
        setBoundingBox(makeBoundingBox());
    }

    protected ListTag newDoubleList(double... values) {
        ListTag list = new ListTag();
        for (double v : values)
            list.add(DoubleTag.valueOf(v));
        return list;
    }

    protected ListTag newFloatList(float... values) {
        ListTag list = new ListTag();
        for (float v : values)
            list.add(FloatTag.valueOf(v));
        return list;
    }

    // ---- EntityAccess ----

    public java.util.stream.Stream<Entity> getSelfAndPassengers() {
        return java.util.stream.Stream.concat(java.util.stream.Stream.of(this), passengers.stream().flatMap(Entity::getSelfAndPassengers));
    }

    public java.util.stream.Stream<Entity> getPassengersAndSelf() {
        return java.util.stream.Stream.concat(passengers.stream().flatMap(Entity::getPassengersAndSelf), java.util.stream.Stream.of(this));
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + getName().getString() + "'/" + id + ", x=" + getX() + ", y=" + getY() + ", z=" + getZ() + "]";
    }

    public enum RemovalReason {
        KILLED(true, false),
        DISCARDED(true, false),
        UNLOADED_TO_CHUNK(false, true),
        UNLOADED_WITH_PLAYER(false, false),
        CHANGED_DIMENSION(false, false);

        private final boolean destroy;
        private final boolean save;

        RemovalReason(boolean destroy, boolean save) {
            this.destroy = destroy;
            this.save = save;
        }

        public boolean shouldDestroy() {
            return destroy;
        }

        public boolean shouldSave() {
            return save;
        }
    }

    /**
     * Plain constants here; the game's values also say whether they emit sounds and game events.
     */
    public enum MovementEmission {
        NONE,
        SOUNDS,
        EVENTS,
        ALL
    }
}
