// Stand-in for the host game's net.minecraft.world.entity.item.ItemEntity: only the members this project calls.
// Plain behaviour: holds a stack, counts its age and pickup delay, falls, despawns at its lifespan,
// and goes into a touching player's inventory.
package net.minecraft.world.entity.item;

import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;

public class ItemEntity extends Entity {
    private static final EntityDataAccessor<ItemStack> DATA_ITEM = SynchedEntityData.defineId(ItemEntity.class, EntityDataSerializers.ITEM_STACK);
    private static final int INFINITE_PICKUP_DELAY = 32767;
    private static final int INFINITE_LIFETIME = -32768;

    private int age;
    private int pickupDelay;
    private int health = 5;
    private UUID thrower;
    private Entity cachedThrower;
    private UUID target;
    public final float bobOffs;
    /** NeoForge: ticks until despawn. */
    public int lifespan = 6000;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
        this.bobOffs = random.nextFloat() * (float) Math.PI * 2.0F;
        setYRot(random.nextFloat() * 360.0F);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(level, x, y, z, stack, level.random.nextDouble() * 0.2 - 0.1, 0.2, level.random.nextDouble() * 0.2 - 0.1);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack, double dx, double dy, double dz) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        setDeltaMovement(dx, dy, dz);
        setItem(stack);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_ITEM, ItemStack.EMPTY);
    }

    public ItemStack getItem() {
        return entityData.get(DATA_ITEM);
    }

    public void setItem(ItemStack stack) {
        entityData.set(DATA_ITEM, stack);
    }

    public void setPickUpDelay(int delay) {
        pickupDelay = delay;
    }

    public void setDefaultPickUpDelay() {
        pickupDelay = 10;
    }

    public void setNoPickUpDelay() {
        pickupDelay = 0;
    }

    public void setNeverPickUp() {
        pickupDelay = INFINITE_PICKUP_DELAY;
    }

    public boolean hasPickUpDelay() {
        return pickupDelay > 0;
    }

    public void setExtendedLifetime() {
        age = -6000;
    }

    public void setUnlimitedLifetime() {
        age = INFINITE_LIFETIME;
    }

    public int getAge() {
        return age;
    }

    public void setThrower(Entity thrower) {
        this.thrower = thrower.getUUID();
        this.cachedThrower = thrower;
    }

    public Entity getOwner() {
        // Returns only the cached entity, so after loading from save this is null; the game's
        // class looks the thrower's UUID up in a server level when nothing is cached.
        return cachedThrower;
    }

    public void setTarget(UUID target) {
        this.target = target;
    }

    public UUID getTarget() {
        return target;
    }

    @Override
    protected double getDefaultGravity() {
        return 0.04;
    }

    @Override
    public void tick() {
        if (getItem().isEmpty()) {
            discard();
            return;
        }
        super.tick();
        if (pickupDelay > 0 && pickupDelay != INFINITE_PICKUP_DELAY)
            pickupDelay--;
        applyGravity();
        // Unlike the game's class, this tick neither merges with nearby item entities nor floats
        // in water or lava.
        if (!onGround() || getDeltaMovement().horizontalDistanceSqr() > 1.0E-5 || (tickCount + getId()) % 4 == 0)
            move(MoverType.SELF, getDeltaMovement());
        Vec3 motion = getDeltaMovement();
        float friction = onGround() ? 0.588F : 0.98F;
        setDeltaMovement(motion.x * friction, motion.y * 0.98, motion.z * friction);
        if (age != INFINITE_LIFETIME)
            age++;
        if (!level().isClientSide && age >= lifespan)
            discard();
    }

    @Override
    public void playerTouch(Player player) {
        if (level().isClientSide)
            return;
        ItemEntityPickupEvent.Pre pre = new ItemEntityPickupEvent.Pre(player, this);
        NeoForge.EVENT_BUS.post(pre);
        if (pre.canPickup().isFalse())
            return;
        if (!pre.canPickup().isTrue() && (pickupDelay != 0 || target != null && !target.equals(player.getUUID())))
            return;
        ItemStack stack = getItem();
        ItemStack original = stack.copy();
        int count = stack.getCount();
        if (player.getInventory().add(stack)) {
            NeoForge.EVENT_BUS.post(new ItemEntityPickupEvent.Post(player, this, original));
            player.take(this, count);
            if (stack.isEmpty())
                discard();
        }
    }

    @Override
    public boolean hurt(net.minecraft.world.damagesource.DamageSource source, float amount) {
        if (isInvulnerableTo(source))
            return false;
        // Unlike the game's class, no item-specific immunity such as a fire-resistant item is
        // checked, and the stack gets no destroyed callback.
        health = (int) (health - amount);
        if (health <= 0)
            discard();
        return true;
    }

    @Override
    public boolean isAttackable() {
        return false;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        tag.putShort("Health", (short) health);
        tag.putShort("Age", (short) age);
        tag.putShort("PickupDelay", (short) pickupDelay);
        tag.putInt("Lifespan", lifespan);
        if (thrower != null)
            tag.putUUID("Thrower", thrower);
        if (target != null)
            tag.putUUID("Owner", target);
        if (!getItem().isEmpty())
            tag.put("Item", getItem().save(registryAccess()));
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        health = tag.getShort("Health");
        age = tag.getShort("Age");
        if (tag.contains("PickupDelay"))
            pickupDelay = tag.getShort("PickupDelay");
        if (tag.contains("Lifespan"))
            lifespan = tag.getInt("Lifespan");
        if (tag.hasUUID("Owner"))
            target = tag.getUUID("Owner");
        if (tag.hasUUID("Thrower"))
            thrower = tag.getUUID("Thrower");
        if (tag.contains("Item"))
            setItem(ItemStack.parse(registryAccess(), tag.getCompound("Item")).orElse(ItemStack.EMPTY));
        else
            setItem(ItemStack.EMPTY);
        if (getItem().isEmpty())
            discard();
    }
}
