// Stand-in for the host game's net.minecraft.world.entity.player.Player: only the members this project calls.
// Plain behaviour: an inventory (main/armor/offhand, selected slot), abilities, a game profile, the
// open menu, and hand/armor items read through the inventory.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.OptionalInt;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.PlayerEnderChestContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.minecraft.world.InteractionResult;

/**
 * A reduced Player: several members here return fixed values or do less than the game's Player, as
 * noted where each one differs.
 */
public abstract class Player extends LivingEntity {
    public static final EntityDimensions STANDING_DIMENSIONS = EntityDimensions.scalable(0.6F, 1.8F).withEyeHeight(1.62F);
    protected static final EntityDataAccessor<Byte> DATA_PLAYER_MODE_CUSTOMISATION = SynchedEntityData.defineId(Player.class, EntityDataSerializers.BYTE);
    protected static final EntityDataAccessor<Byte> DATA_PLAYER_MAIN_HAND = SynchedEntityData.defineId(Player.class, EntityDataSerializers.BYTE);

    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final GameProfile gameProfile;
    protected PlayerEnderChestContainer enderChestInventory = new PlayerEnderChestContainer();
    /** The player's own inventory menu; containerMenu is the open one (null when none is open). */
    public final net.minecraft.world.inventory.InventoryMenu inventoryMenu = new net.minecraft.world.inventory.InventoryMenu(inventory, true, this);
    public AbstractContainerMenu containerMenu;
    protected int containerCounter;
    public int experienceLevel;
    public int totalExperience;
    public float experienceProgress;
    public float oBob;
    public float bob;

    public Player(Level level, BlockPos pos, float yRot, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        setUUID(gameProfile.getId());
        this.gameProfile = gameProfile;
        moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, 0.0F);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Starts with all seven model parts shown (0x7F sets bits 0 to 6), while the game's Player
        // starts this byte at 0.
        builder.define(DATA_PLAYER_MODE_CUSTOMISATION, (byte) 0x7F);
        builder.define(DATA_PLAYER_MAIN_HAND, (byte) HumanoidArm.RIGHT.ordinal());
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes()
                .add(Attributes.ATTACK_DAMAGE, 1.0)
                .add(Attributes.MOVEMENT_SPEED, 0.1)
                .add(Attributes.ATTACK_SPEED)
                .add(Attributes.LUCK)
                .add(Attributes.BLOCK_INTERACTION_RANGE, 4.5)
                .add(Attributes.ENTITY_INTERACTION_RANGE, 3.0);
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    @Override
    public Component getName() {
        return Component.literal(gameProfile.getName());
    }

    @Override
    public String getScoreboardName() {
        return gameProfile.getName();
    }

    public Inventory getInventory() {
        return inventory;
    }

    public PlayerEnderChestContainer getEnderChestInventory() {
        return enderChestInventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public void onUpdateAbilities() {
    }

    /** Overridden by the server and client players (game mode lives there). */
    @Override
    public boolean isSpectator() {
        return false;
    }

    public boolean isCreative() {
        return false;
    }

    public boolean mayBuild() {
        return abilities.mayBuild;
    }

    public boolean isLocalPlayer() {
        return false;
    }

    public boolean isSecondaryUseActive() {
        return isShiftKeyDown();
    }

    public boolean isModelPartShown(PlayerModelPart part) {
        return (entityData.get(DATA_PLAYER_MODE_CUSTOMISATION) & part.getMask()) == part.getMask();
    }

    public void displayClientMessage(Component message, boolean actionBar) {
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        // Spin-attack, sleeping and dying poses get the standing size here, while the game's
        // Player gives each of them its own size.
        return pose == Pose.CROUCHING ? EntityDimensions.scalable(0.6F, 1.5F).withEyeHeight(1.27F)
                : pose == Pose.SWIMMING || pose == Pose.FALL_FLYING ? EntityDimensions.scalable(0.6F, 0.6F).withEyeHeight(0.4F)
                : STANDING_DIMENSIONS;
    }

    // ---- equipment through the inventory ----

    @Override
    public Iterable<ItemStack> getArmorSlots() {
        return inventory.armor;
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        if (slot == EquipmentSlot.MAINHAND)
            return inventory.getSelected();
        if (slot == EquipmentSlot.OFFHAND)
            return inventory.offhand.get(0);
        return slot.getType() == EquipmentSlot.Type.HUMANOID_ARMOR ? inventory.armor.get(slot.getIndex()) : ItemStack.EMPTY;
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND)
            inventory.items.set(inventory.selected, stack);
        else if (slot == EquipmentSlot.OFFHAND)
            inventory.offhand.set(0, stack);
        else if (slot.getType() == EquipmentSlot.Type.HUMANOID_ARMOR)
            inventory.armor.set(slot.getIndex(), stack);
    }

    @Override
    public HumanoidArm getMainArm() {
        return entityData.get(DATA_PLAYER_MAIN_HAND) == 0 ? HumanoidArm.LEFT : HumanoidArm.RIGHT;
    }

    public void setMainArm(HumanoidArm arm) {
        entityData.set(DATA_PLAYER_MAIN_HAND, (byte) (arm == HumanoidArm.LEFT ? 0 : 1));
    }

    public boolean addItem(ItemStack stack) {
        return inventory.add(stack);
    }

    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        return drop(stack, false, includeThrowerName);
    }

    /** Throws the stack into the level in front of the player (or scattered, when dying). */
    public ItemEntity drop(ItemStack stack, boolean dropAround, boolean includeThrowerName) {
        if (stack.isEmpty() || level() == null)
            return null;
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        item.setPickUpDelay(40);
        if (includeThrowerName)
            item.setThrower(this);
        Vec3 look = dropAround ? new Vec3(random.nextDouble() - 0.5, 0.2, random.nextDouble() - 0.5).scale(0.5) : getLookAngle().scale(0.3).add(0.0, 0.1, 0.0);
        item.setDeltaMovement(look);
        if (!level().isClientSide)
            level().addFreshEntity(item);
        return item;
    }

    public void take(Entity entity, int amount) {
    }

    // ---- menus ----

    public OptionalInt openMenu(MenuProvider provider) {
        return OptionalInt.empty();
    }

    /** NeoForge: opens a menu with extra data naming the block position. */
    public OptionalInt openMenu(MenuProvider provider, BlockPos pos) {
        return openMenu(provider);
    }

    /**
     * Leaves no menu open (null) and skips removed(); the game's Player sets containerMenu back to
     * inventoryMenu, its starting value, so it is never null there.
     */
    public void closeContainer() {
        containerMenu = null;
    }

    protected void doCloseContainer() {
        if (containerMenu != null) containerMenu.removed(this);
        containerMenu = null;
    }

    /**
     * Right-click on an entity: posts PlayerInteractEvent.EntityInteract (a cancelled event answers
     * with its cancellation result), then the entity's interact, then the held item's
     * interactLivingEntity.
     */
    public InteractionResult interactOn(Entity target, InteractionHand hand) {
        if (isSpectator())
            return InteractionResult.PASS;
        PlayerInteractEvent.EntityInteract event = new PlayerInteractEvent.EntityInteract(this, hand, target);
        if (NeoForge.EVENT_BUS.post(event).isCanceled())
            return event.getCancellationResult();
        ItemStack stack = getItemInHand(hand);
        InteractionResult result = target.interact(this, hand);
        if (result.consumesAction())
            return result;
        if (!stack.isEmpty() && target instanceof LivingEntity living) {
            InteractionResult itemResult = stack.interactLivingEntity(this, living, hand);
            if (itemResult.consumesAction()) {
                if (stack.isEmpty())
                    setItemInHand(hand, ItemStack.EMPTY);
                return itemResult;
            }
        }
        return InteractionResult.PASS;
    }

    // ---- attacking ----

    public void attack(Entity target) {
        if (NeoForge.EVENT_BUS.post(new AttackEntityEvent(this, target)).isCanceled())
            return;
        if (!target.isAttackable() || target.skipAttackInteraction(this))
            return;
        // Deals the bare attack-damage attribute; the game's attack also scales it by the attack
        // cooldown and adds critical hits, sweeps, knockback and enchantment damage.
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        target.hurt(damageSources().playerAttack(this), damage);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Only falling out of the world gets past invulnerability here; the game's Player lets
        // through every damage type tagged as bypassing it and also scales mob damage by
        // difficulty.
        if (abilities.invulnerable && !source.is(net.minecraft.world.damagesource.DamageTypes.FELL_OUT_OF_WORLD))
            return false;
        return super.hurt(source, amount);
    }

    // ---- tick ----

    @Override
    public void tick() {
        // The game's tick also runs food, item cooldowns and sleep, and closes an open menu whose
        // stillValid fails; none of that happens here.
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(this));
        this.noPhysics = isSpectator();
        if (isSpectator())
            setOnGround(false);
        super.tick();
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(this));
    }

    /** Also picks up what the player touches: every entity within reach of its box gets playerTouch. */
    @Override
    public void aiStep() {
        super.aiStep();
        inventory.tick();
        if (getHealth() > 0.0F && !isSpectator() && level() != null) {
            for (Entity entity : level().getEntities(this, getBoundingBox().inflate(1.0, 0.5, 1.0)))
                if (!entity.isRemoved())
                    touch(entity);
        }
    }

    private void touch(Entity entity) {
        entity.playerTouch(this);
    }

    @Override
    public void travel(Vec3 input) {
        // While flying, the input is ignored and only the current motion is applied and damped;
        // the game's Player still passes the input to the normal travel and then damps only the
        // vertical speed.
        if (abilities.flying && !isPassenger()) {
            Vec3 motion = getDeltaMovement();
            move(net.minecraft.world.entity.MoverType.SELF, motion);
            setDeltaMovement(motion.x * 0.91, motion.y * 0.6, motion.z * 0.91);
            resetFallDistance();
        } else {
            super.travel(input);
        }
    }

    @Override
    protected boolean isImmobile() {
        return super.isImmobile() || isSleeping();
    }

    // ---- saving ----

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        // Writes fewer entries than the game's Player, which also saves the score, food data and
        // sleep timer.
        super.addAdditionalSaveData(tag);
        tag.put("Inventory", inventory.save(new ListTag()));
        tag.putInt("SelectedItemSlot", inventory.selected);
        tag.putInt("XpLevel", experienceLevel);
        tag.putInt("XpTotal", totalExperience);
        tag.putFloat("XpP", experienceProgress);
        abilities.addSaveData(tag);
        tag.put("EnderItems", enderChestInventory.createTag(registryAccess()));
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        inventory.load(tag.getList("Inventory", Tag.TAG_COMPOUND));
        inventory.selected = tag.getInt("SelectedItemSlot");
        experienceLevel = tag.getInt("XpLevel");
        totalExperience = tag.getInt("XpTotal");
        experienceProgress = tag.getFloat("XpP");
        abilities.loadSaveData(tag);
        if (tag.contains("EnderItems", Tag.TAG_LIST))
            enderChestInventory.fromTag(tag.getList("EnderItems", Tag.TAG_COMPOUND), registryAccess());
    }
}
