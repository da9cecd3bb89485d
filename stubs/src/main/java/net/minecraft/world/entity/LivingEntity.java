// Stand-in for the host game's net.minecraft.world.entity.LivingEntity: only the members this project calls.
// Plain behaviour: health in synched data, attributes, effects that count down, hurt/die/death
// ticking, equipment through the abstract slot accessors, and simple gravity-and-friction travel.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public abstract class LivingEntity extends Entity {
    private static final EntityDataAccessor<Float> DATA_HEALTH_ID = SynchedEntityData.defineId(LivingEntity.class, EntityDataSerializers.FLOAT);
    protected static final EntityDataAccessor<Byte> DATA_LIVING_ENTITY_FLAGS = SynchedEntityData.defineId(LivingEntity.class, EntityDataSerializers.BYTE);

    private final AttributeMap attributes;
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new HashMap<>();
    protected Brain<?> brain;
    public int hurtTime;
    public int hurtDuration;
    public int deathTime;
    protected boolean dead;
    public float yBodyRot;
    public float yBodyRotO;
    public float yHeadRot;
    public float yHeadRotO;
    public final WalkAnimationState walkAnimation = new WalkAnimationState();
    public float xxa;
    public float yya;
    public float zza;
    protected boolean jumping;
    private float speed;
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    public boolean swinging;
    public InteractionHand swingingArm;
    public int swingTime;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.getSupplier(type));
        setHealth(getMaxHealth());
        this.brain = new Brain<>();
        this.yRotO = getYRot();
        this.yHeadRot = getYRot();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_LIVING_ENTITY_FLAGS, (byte) 0);
        builder.define(DATA_HEALTH_ID, 1.0F);
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder()
                .add(Attributes.MAX_HEALTH)
                .add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR)
                .add(Attributes.GRAVITY);
    }

    // ---- attributes ----

    public AttributeMap getAttributes() {
        return attributes;
    }

    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.getInstance(attribute);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        return attributes.getValue(attribute);
    }

    public double getAttributeBaseValue(Holder<Attribute> attribute) {
        return attributes.getBaseValue(attribute);
    }

    // ---- health ----

    public float getHealth() {
        return entityData.get(DATA_HEALTH_ID);
    }

    public void setHealth(float health) {
        entityData.set(DATA_HEALTH_ID, Math.max(0.0F, Math.min(getMaxHealth(), health)));
    }

    public final float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public void heal(float amount) {
        // This stub heals directly, while NeoForge first posts a heal event that can change or
        // cancel the amount.
        if (getHealth() > 0.0F)
            setHealth(getHealth() + amount);
    }

    public boolean isDeadOrDying() {
        return getHealth() <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && getHealth() > 0.0F;
    }

    public boolean isBaby() {
        return false;
    }

    public float getScale() {
        // Fixed at 1 in this stub, whereas the game reads the scale from the entity's scale
        // attribute.
        return 1.0F;
    }

    // ---- damage and death ----

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source) || level().isClientSide || isDeadOrDying())
            return false;
        LivingIncomingDamageEvent event = new LivingIncomingDamageEvent(this, source, amount);
        if (NeoForge.EVENT_BUS.post(event).isCanceled())
            return false;
        amount = event.getAmount();
        if (amount <= 0.0F)
            return false;
        // Unlike the game, this stub applies no armor or effect reduction, no hurt cooldown and no
        // knockback, so the event's amount comes straight off the health.
        hurtDuration = 10;
        hurtTime = hurtDuration;
        if (source.getEntity() instanceof LivingEntity attacker)
            setLastHurtByMob(attacker);
        setHealth(getHealth() - amount);
        if (isDeadOrDying())
            die(source);
        return true;
    }

    /** Fall damage: one point per block fallen beyond the safe distance of 3. */
    @Override
    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) {
        // The safe distance is fixed at 3 here, whereas the game reads it from the safe fall
        // distance attribute.
        int damage = (int) Math.ceil((fallDistance - 3.0F) * multiplier);
        if (damage <= 0)
            return false;
        hurt(source, damage);
        return true;
    }

    public void die(DamageSource source) {
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled())
            return;
        if (isRemoved() || dead)
            return;
        // This stub only marks the entity dead and sets the dying pose; unlike the game, it drops
        // no loot and gives no kill credit.
        dead = true;
        setPose(Pose.DYING);
    }

    @Override
    public void kill() {
        hurt(damageSources().genericKill(), Float.MAX_VALUE);
    }

    protected void tickDeath() {
        deathTime++;
        if (deathTime >= 20 && !level().isClientSide && !isRemoved())
            remove(RemovalReason.KILLED);
    }

    public LivingEntity getLastHurtByMob() {
        return lastHurtByMob;
    }

    public void setLastHurtByMob(LivingEntity mob) {
        lastHurtByMob = mob;
        lastHurtByMobTimestamp = tickCount;
    }

    public int getLastHurtByMobTimestamp() {
        return lastHurtByMobTimestamp;
    }

    public boolean canBeSeenAsEnemy() {
        return !isInvulnerable() && canBeSeenByAnyone();
    }

    public boolean canBeSeenByAnyone() {
        return !isSpectator() && isAlive();
    }

    public boolean canAttack(LivingEntity target) {
        // The game also refuses player targets on peaceful difficulty; this stub only asks the
        // target.
        return target.canBeSeenAsEnemy();
    }

    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    @Override
    public boolean isPushable() {
        return isAlive() && !isSpectator() && !onClimbable();
    }

    // ---- effects ----

    public boolean addEffect(MobEffectInstance effect) {
        return addEffect(effect, null);
    }

    public boolean addEffect(MobEffectInstance effect, Entity source) {
        // The source argument is ignored, and unlike the game there is no check whether the effect
        // can apply and no effect event.
        MobEffectInstance current = activeEffects.get(effect.getEffect());
        if (current == null) {
            activeEffects.put(effect.getEffect(), effect);
            return true;
        }
        return current.update(effect);
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return activeEffects.containsKey(effect);
    }

    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return activeEffects.get(effect);
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        return activeEffects.remove(effect) != null;
    }

    public boolean removeAllEffects() {
        boolean any = !activeEffects.isEmpty();
        activeEffects.clear();
        return any;
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return activeEffects.values();
    }

    public Map<Holder<MobEffect>, MobEffectInstance> getActiveEffectsMap() {
        return activeEffects;
    }

    protected void tickEffects() {
        Iterator<MobEffectInstance> it = activeEffects.values().iterator();
        while (it.hasNext())
            if (!it.next().tick())
                it.remove();
    }

    // ---- equipment ----

    public abstract Iterable<ItemStack> getArmorSlots();

    public abstract ItemStack getItemBySlot(EquipmentSlot slot);

    public abstract void setItemSlot(EquipmentSlot slot, ItemStack stack);

    public abstract HumanoidArm getMainArm();

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        if (hand == InteractionHand.MAIN_HAND)
            return getItemBySlot(EquipmentSlot.MAINHAND);
        if (hand == InteractionHand.OFF_HAND)
            return getItemBySlot(EquipmentSlot.OFFHAND);
        throw new IllegalArgumentException("Invalid hand " + hand);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND)
            setItemSlot(EquipmentSlot.MAINHAND, stack);
        else if (hand == InteractionHand.OFF_HAND)
            setItemSlot(EquipmentSlot.OFFHAND, stack);
        else
            throw new IllegalArgumentException("Invalid hand " + hand);
    }

    public boolean hasItemInSlot(EquipmentSlot slot) {
        return !getItemBySlot(slot).isEmpty();
    }

    public void swing(InteractionHand hand) {
        swing(hand, false);
    }

    public void swing(InteractionHand hand, boolean updateSelf) {
        // Unlike the game, this stub always restarts the swing, even mid-swing, and ignores
        // updateSelf, so no swing is sent to clients.
        swinging = true;
        swingingArm = hand;
        swingTime = -1;
    }

    public boolean isUsingItem() {
        // Fixed values here, unlike the game, which tracks the item in use and its hand.
        return false;
    }

    public InteractionHand getUsedItemHand() {
        return InteractionHand.MAIN_HAND;
    }

    public ItemStack getUseItem() {
        return ItemStack.EMPTY;
    }

    // ---- state ----

    public Brain<?> getBrain() {
        return brain;
    }

    public boolean isFallFlying() {
        return getSharedFlag(FLAG_FALL_FLYING);
    }

    public boolean onClimbable() {
        // Always false in this stub, whereas the game checks the block the entity stands in; the
        // same holds for isSleeping below.
        return false;
    }

    public boolean isSleeping() {
        return false;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setJumping(boolean jumping) {
        this.jumping = jumping;
    }

    public boolean isAffectedByPotions() {
        return !isDeadOrDying();
    }

    @Override
    public float getYHeadRot() {
        return yHeadRot;
    }

    @Override
    public void setYHeadRot(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    @Override
    public void setYBodyRot(float yBodyRot) {
        this.yBodyRot = yBodyRot;
    }

    public float getVisualRotationYInDegrees() {
        return yBodyRot;
    }

    @Override
    protected double getDefaultGravity() {
        return getAttributeValue(Attributes.GRAVITY);
    }

    // ---- tick ----

    @Override
    public void tick() {
        super.tick();
        aiStep();
        if (swinging && ++swingTime >= 6) {
            swingTime = 0;
            swinging = false;
        }
        if (!isPassenger() && Math.abs(yBodyRot - getYRot()) > 50.0F)
            yBodyRot = getYRot();
    }

    @Override
    public void baseTick() {
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
        super.baseTick();
        if (hurtTime > 0)
            hurtTime--;
        if (isDeadOrDying() && level() != null)
            tickDeath();
        if (!level().isClientSide)
            tickEffects();
    }

    public void aiStep() {
        if (isImmobile()) {
            jumping = false;
            xxa = 0.0F;
            zza = 0.0F;
        } else if (isEffectiveAi()) {
            serverAiStep();
        }
        if (isControlledByLocalInstance())
            travel(new Vec3(xxa, yya, zza));
    }

    protected void serverAiStep() {
    }

    @Override
    protected void onBelowWorld() {
        hurt(damageSources().fellOutOfWorld(), 4.0F);
    }

    protected boolean isImmobile() {
        return isDeadOrDying();
    }

    /** Moves by the current motion, then applies gravity and slows the motion down by friction. */
    public void travel(Vec3 input) {
        move(MoverType.SELF, getDeltaMovement());
        applyGravity();
        Vec3 motion = getDeltaMovement();
        // Unlike the game, the input vector and movement speed are ignored and jumping is never
        // acted on. Ground friction is fixed at an ordinary block's 0.6 × 0.91 = 0.546 rather than
        // read from the block below.
        double friction = onGround() ? 0.546 : 0.91;
        setDeltaMovement(motion.x * friction, motion.y * 0.98, motion.z * friction);
    }

    @Override
    public void handleEntityEvent(byte id) {
        super.handleEntityEvent(id);
    }

    // ---- saving ----

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        tag.putFloat("Health", getHealth());
        tag.putShort("HurtTime", (short) hurtTime);
        tag.putShort("DeathTime", (short) deathTime);
        if (!activeEffects.isEmpty()) {
            ListTag list = new ListTag();
            for (MobEffectInstance effect : activeEffects.values()) {
                CompoundTag e = new CompoundTag();
                e.putString("id", effect.getEffect().getRegisteredName());
                e.putInt("duration", effect.getDuration());
                e.putInt("amplifier", effect.getAmplifier());
                list.add(e);
            }
            tag.put("active_effects", list);
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("Health"))
            setHealth(tag.getFloat("Health"));
        // Effects written under active_effects are not read back in this stub, unlike the game,
        // which restores them.
        hurtTime = tag.getShort("HurtTime");
        deathTime = tag.getShort("DeathTime");
    }
}
