package com.lanvera.useless.stretcher.content.entity;

import com.lanvera.useless.stretcher.config.StretcherConfig;
import com.lanvera.useless.stretcher.content.item.TwoIDollAcquisition;
import com.lanvera.useless.stretcher.content.item.TwoIDollItem;
import com.lanvera.useless.stretcher.init.ModItems;
import com.lanvera.useless.stretcher.init.ModSounds;
import com.lanvera.useless.stretcher.init.StretcherComponents;
import com.lanvera.useless.stretcher.mixin.LivingHealthDataAccessor;
import com.lanvera.useless.stretcher.network.Network;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.entity.EntityInLevelCallback;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class TwoIDollEntity extends PathfinderMob {
    /**
     * Index from each server object to owner UUID to that owner's loaded dolls. track fills it and
     * untrack prunes empty inner sets and maps, so a lookup for a player without dolls finds no
     * entry. clearTracking drops it wholesale.
     */
    private static final Map<MinecraftServer, Map<UUID, Set<TwoIDollEntity>>> TRACKED = new HashMap<>();

    /**
     * Synced pose action id (one of the ACTION_ constants) and the game time it began;
     * getPoseActionProgress derives animation progress from just these two values on either side.
     */
    private static final EntityDataAccessor<Integer> POSE_ACTION = SynchedEntityData.defineId(TwoIDollEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Long> POSE_STARTED_AT = SynchedEntityData.defineId(TwoIDollEntity.class, EntityDataSerializers.LONG);
    /**
     * Bit flags from TwoIDollEnvironment.conditions and the game time they last changed; the bit
     * with value 2 drives the periodic cloud puff in updateEnvironmentReaction.
     */
    private static final EntityDataAccessor<Integer> ENVIRONMENT_ACTION = SynchedEntityData.defineId(TwoIDollEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Long> ENVIRONMENT_STARTED_AT = SynchedEntityData.defineId(TwoIDollEntity.class, EntityDataSerializers.LONG);
    /**
     * Set on both dolls of a friendship pair; the holder flag is true on the doll with the lower
     * UUID and false on its partner, and it reverts to true when unpaired.
     */
    private static final EntityDataAccessor<Boolean> SHARED_UMBRELLA = SynchedEntityData.defineId(TwoIDollEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> SHARED_UMBRELLA_HOLDER = SynchedEntityData.defineId(TwoIDollEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Speech bubble state: the raw translation key, which doubles as the "bubble present" marker,
     * the game time after which it hides, and the translated component already built with its
     * arguments.
     */
    private static final EntityDataAccessor<String> BUBBLE_TEXT = SynchedEntityData.defineId(TwoIDollEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<Long> BUBBLE_UNTIL = SynchedEntityData.defineId(TwoIDollEntity.class, EntityDataSerializers.LONG);
    private static final EntityDataAccessor<Component> BUBBLE_MESSAGE = SynchedEntityData.defineId(TwoIDollEntity.class, EntityDataSerializers.COMPONENT);
    /**
     * Pose action ids shared with clients. Ids 7, 8 and 9 have no case in getPoseActionProgress,
     * so they take the default 1-tick duration and end on the next server tick.
     */
    public static final int ACTION_NONE = 0;
    public static final int ACTION_GREETING = 1;
    public static final int ACTION_CURIOUS = 2;
    public static final int ACTION_PATTED = 3;
    public static final int ACTION_RECEIVE_GIFT = 4;
    public static final int ACTION_INVITE = 5;
    public static final int ACTION_SWING_FEET = 6;
    public static final int ACTION_UMBRELLA = 7;
    public static final int ACTION_SNEEZE = 8;
    public static final int ACTION_SHIVER = 9;
    public static final int ACTION_STRETCH = 10;
    public static final int ACTION_DUST = 11;
    public static final int ACTION_SHY = 12;

    /**
     * Every write to giftScore passes through clampBond, so the bond stays in this range; reaching
     * 100 enables canInvite.
     */
    private static final int MIN_BOND = -100;
    private static final int MAX_BOND = 100;
    /**
     * The prank cooldown scales linearly between these two tick counts as bond rises from -100 to
     * 100, before the random extra is added in prankCooldownForBond.
     */
    private static final int MIN_PRANK_COOLDOWN = 300;
    private static final int MAX_PRANK_COOLDOWN = 4800;
    /**
     * Each prank rolls a 1 in 10 000 chance of a time stop; after one starts, this many ticks must
     * pass before the next can.
     */
    private static final int TIME_STOP_COOLDOWN = 24000;
    private static final int TIME_STOP_CHANCE_DENOMINATOR = 10_000;
    /**
     * Ticks between cockroach panics; during this window another cockroach gift still resets the
     * bond but spawns no dragon.
     */
    private static final int PANIC_COOLDOWN = 6000;
    /**
     * Horizontal gap in blocks between the two paired dolls; maintainSharedUmbrella puts each doll
     * half of it away from their midpoint.
     */
    public static final double SHARED_UMBRELLA_DISTANCE = 0.34;
    /**
     * Gift and talk cooldowns in ticks: 1200 is one minute and 200 is ten seconds at 20 ticks per
     * second.
     */
    private static final int GIFT_COOLDOWN_TICKS = 1200;
    private static final int TALK_COOLDOWN_TICKS = 200;
    /**
     * Full registry ids treated as precious gifts: they use the precious bond gain and skip the
     * daily gift limit, the repetition check and the gift cooldown. An id whose item is not
     * registered never matches.
     */
    private static final Set<String> SPECIAL_GIFTS = Set.of(
            "avaritia:infinity_ingot",
            "mekanism_extras:qio_drive_singularity",
            "modern_industrialization:quantum_upgrade",
            "bigreactors:inanite_block",
            "draconicevolution:chaotic_core",
            "occultism:ritual_dummy/misc_celestial_chalice",
            "appflux:core_256m",
            "advanced_ae:data_entangler",
            "advanced_ae:quantum_multi_threader",
            "megacells:cell_component_256m",
            "ae2omnicells:quantum_omni_cell_component_256m",
            "mekanism_extras:infinite_induction_cell",
            "mekanism_extras:infinite_induction_provider",
            "mekanism:pellet_antimatter",
            "mekanism_extras:infinite_control_circuit",
            "ars_nouveau:wilden_tribute",
            "minecraft:elytra",
            "minecraft:heavy_core",
            "minecraft:dragon_head",
            "ae2:256k_crafting_storage",
            "mekanism:ultimate_induction_cell",
            "mekanism:ultimate_induction_provider",
            "pneumaticcraft:micromissiles",
            "minecraft:heart_of_the_sea",
            "minecraft:echo_shard",
            "minecraft:nether_star",
            "minecraft:torchflower",
            "minecraft:recovery_compass");
    /**
     * Mob pools by prank tier, with tier 0 the mildest; spawnPrankMobs maps tiers beyond the last
     * index to the last list. Every picked type must also pass isSafePrankMob.
     */
    private static final List<List<EntityType<?>>> PRANK_MOB_TIERS = List.of(
            List.of(EntityType.CHICKEN, EntityType.COW, EntityType.SHEEP, EntityType.PIG,
                    EntityType.RABBIT, EntityType.BEE, EntityType.CAT, EntityType.WOLF,
                    EntityType.FOX, EntityType.GOAT, EntityType.AXOLOTL, EntityType.LLAMA,
                    EntityType.PARROT, EntityType.TURTLE),
            List.of(EntityType.FOX, EntityType.GOAT, EntityType.AXOLOTL, EntityType.LLAMA,
                    EntityType.PARROT, EntityType.TURTLE, EntityType.PANDA, EntityType.MOOSHROOM),
            List.of(EntityType.SLIME, EntityType.SILVERFISH, EntityType.ENDERMITE,
                    EntityType.CAVE_SPIDER, EntityType.PHANTOM, EntityType.MAGMA_CUBE),
            List.of(EntityType.WITCH, EntityType.WARDEN));
    /**
     * Persistent-data key holding the owner UUID on prank mobs and on the panic dragon;
     * spawnPrankMobs counts entities carrying it to cap how many exist near the doll.
     */
    private static final String PRANK_OWNER_TAG = "useless_stretcher_2i_prank_owner";

    /**
     * Only the player with this UUID can use the dialogue, pats, talk, gifts, stories and reclaim.
     * It changes through setOwnerId so the tracking index stays consistent.
     */
    private UUID ownerId;
    /**
     * The bond value despite its name; restoreBond, changeBond, clampBond and the cockroach reset
     * keep it in -100..100.
     */
    private int giftScore;
    private boolean invitationUsed;
    /**
     * Tick countdowns, each decremented once per server tick while positive. Together with
     * lastPrank and the panic flag they form TwoIDollMemory.Cooldowns, so they travel inside the
     * item.
     */
    private int prankCooldown;
    /**
     * Prank id of the last prank, or -1 before any; performPrank rerolls until it gets a different
     * id.
     */
    private int lastPrank = -1;
    private int patCooldown;
    private int giftCooldown;
    private int talkCooldown;
    /**
     * One live story session per player UUID. It is never saved, is cleared on load and on
     * removal, and expired entries are pruned every 20 ticks.
     */
    private final Map<UUID, TwoIStorySession> storySessions = new HashMap<>();
    private int timeStopCooldown;
    private int panicCooldown;
    private boolean panicDragonSpawned;
    private ItemStack itemTemplate = ItemStack.EMPTY;
    /**
     * Per-day counters (pats, talks, stories, gifts, companionship) plus the last chat line and
     * gift repetition; it is an immutable record replaced whole on each change.
     */
    private TwoIDollMemory.Interaction interaction = TwoIDollMemory.Interaction.empty();
    /**
     * Raised only inside discardForReclaim, so blocksDestructiveRemoval lets that one discard
     * through.
     */
    private boolean authorizedReclaim;
    /**
     * UUID of the umbrella partner; while paired, both dolls point at each other.
     */
    private UUID friendId;
    /**
     * Player UUID mapped to the game time until which that player holds the doll still;
     * keepInteraction renews the entry 60 ticks ahead and expireInteractionViewers drops stale
     * ones.
     */
    private final Map<UUID, Long> interactionViewers = new HashMap<>();

    /**
     * Persistence stops natural despawn, and the first prank is delayed 1200 to 2399 ticks because
     * nextInt(1200) yields 0..1199.
     */
    public TwoIDollEntity(EntityType<? extends TwoIDollEntity> type, Level level) {
        super(type, level);
        setPersistenceRequired();
        setInvulnerable(true);
        setNoGravity(false);
        prankCooldown = 1200 + random.nextInt(1200);
    }

    /**
     * Max health 20 matches the constant 20 that every health override forces; knockback
     * resistance 1.0 cancels knockback entirely.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 20.0)
                .add(Attributes.MOVEMENT_SPEED, 0.32)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0);
    }

    @Override
    protected void registerGoals() {
        // Priority 0 goal that claims MOVE and JUMP whenever a player holds the interaction, so
        // following and strolling cannot run. Each tick it stops navigation and zeroes horizontal
        // motion, and vertical motion too when the doll has no gravity.
        goalSelector.addGoal(0, new Goal() {
            {
                setFlags(EnumSet.of(Flag.MOVE, Flag.JUMP));
            }

            @Override
            public boolean canUse() {
                return isInteractionHeld();
            }

            @Override
            public void start() {
                getNavigation().stop();
            }

            @Override
            public void tick() {
                getNavigation().stop();

                setDeltaMovement(0.0, isNoGravity() ? 0.0 : getDeltaMovement().y, 0.0);
            }
        });
        // Follow runs at priority 1, above wandering and looking, so an owner-chasing doll is not
        // distracted by strolls.
        goalSelector.addGoal(1, new FollowOwnerGoal(this));
        goalSelector.addGoal(6, new RandomStrollGoal(this, 0.55));
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 6.0F));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));
    }

    public UUID getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(UUID ownerId) {
        // Moving to a different owner breaks any umbrella pairing. Untracking happens before the
        // field changes; otherwise untrack would search under the new owner and leave the doll
        // listed under the old one.
        if (this.ownerId != null && !this.ownerId.equals(ownerId))
            clearFriendship();
        untrack();
        this.ownerId = ownerId;
        // A doll not yet in a level is tracked later by onAddedToLevel.
        if (isAddedToLevel())
            track();
    }

    public int getGiftScore() {
        return giftScore;
    }

    @Override
    public ItemStack getPickResult() {
        return toDollItem();
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
            MobSpawnType spawnType, SpawnGroupData spawnGroupData) {
        setSpawnCancelled(true);
        return spawnGroupData;
    }

    public boolean isInvitationUsed() {
        return invitationUsed;
    }

    public boolean hasSharedUmbrella() {
        return entityData.get(SHARED_UMBRELLA);
    }

    public boolean isSharedUmbrellaHolder() {
        return entityData.get(SHARED_UMBRELLA_HOLDER);
    }

    /**
     * Mirrors every synced visual field (pose, environment, umbrella, bubble) from another doll;
     * this copies display state only, not bond or cooldowns. Null or self is ignored.
     */
    public void copyClientPreviewStateFrom(TwoIDollEntity source) {
        if (source == null || source == this)
            return;
        entityData.set(POSE_ACTION, source.getPoseAction());
        entityData.set(POSE_STARTED_AT, source.entityData.get(POSE_STARTED_AT));
        entityData.set(ENVIRONMENT_ACTION, source.getEnvironmentAction());
        entityData.set(ENVIRONMENT_STARTED_AT, source.entityData.get(ENVIRONMENT_STARTED_AT));
        entityData.set(SHARED_UMBRELLA, source.hasSharedUmbrella());
        entityData.set(SHARED_UMBRELLA_HOLDER, source.isSharedUmbrellaHolder());
        entityData.set(BUBBLE_TEXT, source.entityData.get(BUBBLE_TEXT));
        entityData.set(BUBBLE_UNTIL, source.entityData.get(BUBBLE_UNTIL));
        entityData.set(BUBBLE_MESSAGE, source.entityData.get(BUBBLE_MESSAGE));
    }

    /**
     * Returns a fresh list, so callers can iterate while dolls are tracked or untracked; unknown
     * servers or players give an empty list.
     */
    public static List<TwoIDollEntity> trackedFor(MinecraftServer server, UUID playerId) {
        Map<UUID, Set<TwoIDollEntity>> byPlayer = TRACKED.get(server);
        if (byPlayer == null)
            return List.of();
        Set<TwoIDollEntity> dolls = byPlayer.get(playerId);
        return dolls == null ? List.of() : new ArrayList<>(dolls);
    }

    public static void clearTracking() {
        TRACKED.clear();
    }

    @Override
    public void onAddedToLevel() {
        super.onAddedToLevel();
        track();
    }

    @Override
    public void onRemovedFromLevel() {
        if (TwoILifecycleGuard.blocks(this))
            return;
        storySessions.clear();
        interactionViewers.clear();
        clearFriendship();
        untrack();
        super.onRemovedFromLevel();
    }

    private void track() {
        // Client copies and ownerless dolls are never indexed.
        if (level().isClientSide || ownerId == null || !(level() instanceof ServerLevel level))
            return;
        TRACKED.computeIfAbsent(level.getServer(), ignored -> new HashMap<>())
                .computeIfAbsent(ownerId, ignored -> new HashSet<>())
                .add(this);
    }

    private void untrack() {
        // Mirrors track and removes empty inner sets and server maps so the index does not keep
        // stale keys.
        if (!(level() instanceof ServerLevel level) || ownerId == null)
            return;
        Map<UUID, Set<TwoIDollEntity>> byPlayer = TRACKED.get(level.getServer());
        if (byPlayer == null)
            return;
        Set<TwoIDollEntity> dolls = byPlayer.get(ownerId);
        if (dolls != null) {
            dolls.remove(this);
            if (dolls.isEmpty())
                byPlayer.remove(ownerId);
        }
        if (byPlayer.isEmpty())
            TRACKED.remove(level.getServer());
    }

    public void restoreBond(int bond, boolean invitationUsed) {
        this.giftScore = clampBond(bond);
        this.invitationUsed = invitationUsed;
    }

    /**
     * Rebuilds state from a doll item. The item's owner is adopted only when the doll has none.
     * Bond prefers the bond component and otherwise takes the gift-score component times ten, e.g.
     * a gift score of 4 gives bond 40, which is then clamped.
     */
    public void restoreFromItem(ItemStack stack) {
        this.itemTemplate = stack.copyWithCount(1);
        UUID itemOwner = stack.get(StretcherComponents.TWO_I_OWNER.get());
        if (ownerId == null && itemOwner != null)
            setOwnerId(itemOwner);
        int bond = stack.getOrDefault(StretcherComponents.TWO_I_BOND.get(),
                stack.getOrDefault(StretcherComponents.TWO_I_GIFT_SCORE.get(), 0) * 10);
        restoreBond(bond, stack.getOrDefault(StretcherComponents.TWO_I_INVITATION_USED.get(), false));
        TwoIDollMemory memory = stack.get(StretcherComponents.TWO_I_MEMORY.get());
        if (memory != null)
            restoreMemory(memory);
        UUID dollId = stack.get(StretcherComponents.TWO_I_DOLL_ID.get());
        // With a doll id on the item, the server's companionship progress for that id (seeded with
        // current memory) is merged with current memory and restored a second time, so world-side
        // counters join the item's values.
        if (dollId != null && level() instanceof ServerLevel level) {
            TwoICompanionshipData data = TwoICompanionshipData.get(level.getServer());
            restoreMemory(data.progress(dollId, memory()).merge(memory()));
        }
    }

    /**
     * Builds the item from the template or a fresh doll item and writes bond, invitation flag,
     * memory and owner. An absent owner leaves the template's owner component as it was.
     */
    public ItemStack toDollItem() {
        ItemStack stack = itemTemplate.isEmpty() ? new ItemStack(ModItems.TWO_I_DOLL.get()) : itemTemplate.copyWithCount(1);
        stack.set(StretcherComponents.TWO_I_BOND.get(), giftScore);
        stack.set(StretcherComponents.TWO_I_INVITATION_USED.get(), invitationUsed);
        stack.set(StretcherComponents.TWO_I_MEMORY.get(), memory());
        if (ownerId != null)
            stack.set(StretcherComponents.TWO_I_OWNER.get(), ownerId);
        if (!level().isClientSide) {
            // On the server the first call adopts the built stack as the template, and the
            // template's identity from ensureIdentity is stamped on every returned stack.
            if (itemTemplate.isEmpty())
                itemTemplate = stack.copyWithCount(1);
            UUID identity = TwoIDollItem.ensureIdentity(itemTemplate);
            stack.set(StretcherComponents.TWO_I_DOLL_ID.get(), identity);
        }
        return stack;
    }

    /**
     * Creates a new snapshot record each call, so later field changes don't alter a memory already
     * written to an item.
     */
    private TwoIDollMemory memory() {
        return new TwoIDollMemory(
                new TwoIDollMemory.Cooldowns(patCooldown, giftCooldown, talkCooldown, prankCooldown,
                        timeStopCooldown, panicCooldown, lastPrank, panicDragonSpawned),
                interaction,
                lastCompanionSample);
    }

    /**
     * Copies the values as stored; unlike readAdditionalSaveData it applies no clamping.
     */
    private void restoreMemory(TwoIDollMemory memory) {
        TwoIDollMemory.Cooldowns cooldowns = memory.cooldowns();
        patCooldown = cooldowns.pat();
        giftCooldown = cooldowns.gift();
        talkCooldown = cooldowns.talk();
        prankCooldown = cooldowns.prank();
        timeStopCooldown = cooldowns.timeStop();
        panicCooldown = cooldowns.panic();
        lastPrank = cooldowns.lastPrank();
        panicDragonSpawned = cooldowns.panicDragonSpawned();
        interaction = memory.interaction();
        lastCompanionSample = memory.lastCompanionSample();
    }

    /**
     * Moves the daily record to the day of the current game time via forDay; callers run this
     * before reading or bumping a daily counter.
     */
    private void refreshInteractionDay() {
        interaction = interaction.forDay(level().getGameTime());
    }

    /**
     * -1 marks that no companionship sample has been taken yet.
     */
    private long lastCompanionSample = -1L;

    /**
     * Every 100 ticks, if the owner is online in this level within 12 blocks (144 is 12 squared),
     * samples the world companionship data for this doll. The merged progress replaces interaction
     * and the sample time. An awarded sample adds the configured bond gain.
     */
    private void tickCompanionship(ServerLevel level) {
        long now = level.getGameTime();
        if (now % 100L != 0L || ownerId == null)
            return;
        refreshInteractionDay();
        ServerPlayer owner = level.getServer().getPlayerList().getPlayer(ownerId);
        if (owner == null || owner.serverLevel() != level || distanceToSqr(owner) > 144.0)
            return;
        // A doll that never came from an item gets a template here, so it has an identity to key
        // companionship data by.
        if (itemTemplate.isEmpty())
            itemTemplate = new ItemStack(ModItems.TWO_I_DOLL.get());
        UUID dollId = TwoIDollItem.ensureIdentity(itemTemplate);
        TwoICompanionshipData.Sample sample = TwoICompanionshipData.get(level.getServer())
                .sample(dollId, memory(), now);
        TwoIDollMemory next = sample.progress().merge(memory());
        interaction = next.interaction();
        lastCompanionSample = next.lastCompanionSample();
        if (sample.awarded()) {
            int delta = changeBond(StretcherConfig.dollBondGain());
            // At full bond the clamp makes delta 0, so the owner gets no message or dialogue
            // refresh.
            if (delta > 0) {
                owner.displayClientMessage(Component.translatable(
                        "msg.useless_stretcher.two_i.companionship", delta), true);
                Network.updateTwoIDialogue(owner, getId(), canInvite(), giftScore);
            }
        }
    }

    /**
     * A paired doll keeps the pair only while the partner is loaded, not removed, still points
     * back, and both owners are present; otherwise both sides are unpaired. Unpaired dolls with a
     * present owner search for a partner every fifth tick.
     */
    private void tickDollFriendship(ServerLevel level) {
        if (friendId != null) {
            if (level.getEntity(friendId) instanceof TwoIDollEntity other
                    && !other.isRemoved()
                    && other.friendId != null
                    && other.friendId.equals(getUUID())
                    && friendshipOwnerPresent(level)
                    && other.friendshipOwnerPresent(level)) {
                maintainSharedUmbrella(other);
            } else {
                clearFriendship();
            }
            return;
        }
        if (tickCount % 5 != 0)
            return;
        if (ownerId == null || !friendshipOwnerPresent(level))
            return;
        TwoIDollEntity candidate = null;
        // 5.0625 is 2.25 squared, matching the inflate radius, so only dolls within 2.25 blocks
        // qualify. Because of <=, among equally near candidates the last one listed wins.
        double result = 5.0625;
        for (TwoIDollEntity other : level.getEntitiesOfClass(TwoIDollEntity.class,
                getBoundingBox().inflate(2.25),
                other -> other != this
                        && other.friendId == null
                        && other.ownerId != null
                        && other.friendshipOwnerPresent(level))) {
            double distance = distanceToSqr(other);
            if (distance <= result) {
                result = distance;
                candidate = other;
            }
        }
        if (candidate != null)
            establishFriendship(candidate, level);
    }

    /**
     * Owner must be online, alive, not spectating, in this level and within 48 blocks (2304 is 48
     * squared). Each doll checks its own owner, so dolls of different owners can pair.
     */
    private boolean friendshipOwnerPresent(ServerLevel level) {
        if (ownerId == null)
            return false;
        ServerPlayer owner = level.getServer().getPlayerList().getPlayer(ownerId);
        return owner != null && owner.isAlive() && !owner.isSpectator()
                && owner.serverLevel() == level && distanceToSqr(owner) <= 2304.0;
    }

    /**
     * Writes friend ids and umbrella flags on both dolls directly, since the partner is not asked
     * to accept. Both greet and are snapped into place at once.
     */
    private void establishFriendship(TwoIDollEntity other, ServerLevel level) {
        friendId = other.getUUID();
        other.friendId = getUUID();
        boolean first = getUUID().compareTo(other.getUUID()) < 0;
        entityData.set(SHARED_UMBRELLA, true);
        entityData.set(SHARED_UMBRELLA_HOLDER, first);
        other.entityData.set(SHARED_UMBRELLA, true);
        other.entityData.set(SHARED_UMBRELLA_HOLDER, !first);
        playPoseAction(ACTION_GREETING);
        other.playPoseAction(ACTION_GREETING);
        maintainSharedUmbrella(other);
    }

    private void maintainSharedUmbrella(TwoIDollEntity other) {
        // Only the doll with the lower UUID places the pair.
        if (getUUID().compareTo(other.getUUID()) > 0)
            return;
        // Unit horizontal direction from this doll to its partner; if they are under 0.0001 apart,
        // +X is used so the division below never divides by zero.
        double dx = other.getX() - getX();
        double dz = other.getZ() - getZ();
        double length = Math.sqrt(dx * dx + dz * dz);
        if (length < 0.0001) {
            dx = 1.0;
            dz = 0.0;
            length = 1.0;
        }
        dx /= length;
        dz /= length;
        // Y is the plain average, so both dolls end at the same height.
        double centerX = (getX() + other.getX()) * 0.5;
        double centerY = (getY() + other.getY()) * 0.5;
        double centerZ = (getZ() + other.getZ()) * 0.5;
        // Each doll sits 0.17 blocks either side of the midpoint. For example, dolls at x=0 and
        // x=1 end at x=0.33 and x=0.67.
        double offset = SHARED_UMBRELLA_DISTANCE * 0.5;
        // noPhysics and no gravity stop collision and falling from undoing the forced positions;
        // clearFriendship restores both.
        noPhysics = true;
        other.noPhysics = true;
        setNoGravity(true);
        other.setNoGravity(true);
        setPos(centerX - dx * offset, centerY, centerZ - dz * offset);
        other.setPos(centerX + dx * offset, centerY, centerZ + dz * offset);
        setDeltaMovement(Vec3.ZERO);
        other.setDeltaMovement(Vec3.ZERO);
    }

    /**
     * Resets this doll's physics and flags, then resets the partner only if it still points back
     * here, so a partner that already re-paired keeps its new pair.
     */
    private void clearFriendship() {
        UUID previous = friendId;
        friendId = null;
        noPhysics = false;
        setNoGravity(false);
        entityData.set(SHARED_UMBRELLA, false);
        entityData.set(SHARED_UMBRELLA_HOLDER, true);
        if (previous == null || !(level() instanceof ServerLevel level))
            return;
        if (level.getEntity(previous) instanceof TwoIDollEntity other
                && getUUID().equals(other.friendId)) {
            other.friendId = null;
            other.noPhysics = false;
            other.setNoGravity(false);
            other.entityData.set(SHARED_UMBRELLA, false);
            other.entityData.set(SHARED_UMBRELLA_HOLDER, true);
        }
    }

    /**
     * active=false drops this player's hold at once. active=true needs canReadStory, renews the
     * hold to 60 ticks from now, and freezes the doll immediately instead of waiting for the
     * goal's next tick.
     */
    public void keepInteraction(ServerPlayer player, boolean active) {
        if (!active) {
            interactionViewers.remove(player.getUUID());
            return;
        }
        if (!canReadStory(player))
            return;
        interactionViewers.put(player.getUUID(), level().getGameTime() + 60L);
        getNavigation().stop();
        setDeltaMovement(0.0, isNoGravity() ? 0.0 : getDeltaMovement().y, 0.0);
    }

    public boolean isInteractionHeld() {
        return !interactionViewers.isEmpty();
    }

    /**
     * Drops holds that have run out, whose player is offline, or whose player no longer passes
     * canReadStory (too far, other level, no longer owner).
     */
    private void expireInteractionViewers() {
        if (!(level() instanceof ServerLevel level) || interactionViewers.isEmpty())
            return;
        long now = level.getGameTime();
        interactionViewers.entrySet().removeIf(entry -> {
            ServerPlayer player = level.getServer().getPlayerList().getPlayer(entry.getKey());
            return entry.getValue() <= now || player == null || !canReadStory(player);
        });
    }

    /**
     * e.g. 130 becomes 100 and -140 becomes -100.
     */
    private static int clampBond(int bond) {
        return Math.max(MIN_BOND, Math.min(MAX_BOND, bond));
    }

    /**
     * Returns the change actually applied: at 98 with +5 the bond becomes 100 and 2 is returned.
     * Callers treat 0 as "already at the limit".
     */
    private int changeBond(int delta) {
        int previous = giftScore;
        giftScore = clampBond(giftScore + delta);
        return giftScore - previous;
    }

    @Override
    public void tick() {
        expireInteractionViewers();
        // A gravity-free doll nobody holds falls again unless its owner is alive, not spectating,
        // in this level, and flying or gliding. This ends flight mode even when the follow goal is
        // not running.
        if (isNoGravity() && !isInteractionHeld() && level() instanceof ServerLevel level) {
            ServerPlayer owner = ownerId == null ? null
                    : level.getServer().getPlayerList().getPlayer(ownerId);
            if (owner == null
                    || owner.level() != level()
                    || !owner.isAlive()
                    || owner.isSpectator()
                    || (!owner.getAbilities().flying && !owner.isFallFlying())) {
                setNoGravity(false);
            }
        }
        // Before the vanilla tick, the doll's invulnerability, fire and full health are reasserted
        // and the death fields cleared, so nothing that set them directly can start a death.
        setInvulnerable(true);
        clearFire();
        if (!isRemoved()) {
            if (super.getHealth() != 20.0F)
                super.setHealth(20.0F);
            dead = false;
            deathTime = 0;
            hurtTime = 0;
        }
        super.tick();
        // Repeats the freeze after super.tick, because AI and physics in this tick could have
        // moved a held doll again.
        if (isInteractionHeld()) {
            getNavigation().stop();
            setDeltaMovement(0.0, isNoGravity() ? 0.0 : getDeltaMovement().y, 0.0);
        }
        if (level().isClientSide || !(level() instanceof ServerLevel level))
            return;
        updateEnvironmentReaction(level);
        // The service call can remove the doll, so the rest of the tick is skipped when it did.
        TwoIDollService.tickCompanion(this);
        if (isRemoved())
            return;
        tickDollFriendship(level);
        tickCompanionship(level);
        if (prankCooldown > 0)
            prankCooldown--;
        if (patCooldown > 0)
            patCooldown--;
        if (giftCooldown > 0)
            giftCooldown--;
        if (talkCooldown > 0)
            talkCooldown--;
        // Story sessions are pruned every 20 ticks rather than every tick.
        if (tickCount % 20 == 0)
            storySessions.values().removeIf(session -> session.expired(level.getGameTime()));
        if (timeStopCooldown > 0)
            timeStopCooldown--;
        if (panicCooldown > 0)
            panicCooldown--;
        // Clears a finished pose; ids without a duration case finish one tick after they start.
        if (getPoseAction() != ACTION_NONE && getPoseActionProgress(0.0F) >= 1.0F)
            playPoseAction(ACTION_NONE);
        // Checked every 20 ticks with a 1 in 18 chance, so an idle doll starts an ambient pose
        // about every 360 ticks on average.
        if (getPoseAction() == ACTION_NONE
                && tickCount % 20 == 0
                && level.getRandom().nextInt(18) == 0) {
            int[] ambientActions = {ACTION_SWING_FEET, ACTION_CURIOUS, ACTION_GREETING,
                    ACTION_STRETCH, ACTION_DUST, ACTION_SHY};
            playPoseAction(ambientActions[level.getRandom().nextInt(ambientActions.length)]);
        }
        // Pranks fire only on 20-tick boundaries, with the cooldown spent and no player holding
        // the doll. The next cooldown comes from the bond at that moment.
        if (!isInteractionHeld() && prankCooldown == 0 && tickCount % 20 == 0) {
            performPrank(level);
            prankCooldown = prankCooldownForBond(giftScore, level.getRandom());
        }
    }

    private void updateEnvironmentReaction(ServerLevel level) {
        int actual = TwoIDollEnvironment.conditions(level, blockPosition());
        // The start time is reset only when the flag set changes, so clients don't restart the
        // reaction animation every tick.
        if (actual != getEnvironmentAction()) {
            entityData.set(ENVIRONMENT_ACTION, actual);
            entityData.set(ENVIRONMENT_STARTED_AT, level.getGameTime());
        }
        long now = level.getGameTime();
        // Bit 2 adds a cloud puff and freeze sound once every 420 ticks. Adding the UUID hash
        // shifts each doll's phase, and floorMod keeps negative hashes inside 0..419.
        if ((actual & 2) != 0
                && Math.floorMod(now + getUUID().hashCode(), 420) == 18) {
            level.sendParticles(ParticleTypes.CLOUD,
                    getX(), getY() + 0.62, getZ(), 4, 0.08, 0.04, 0.08, 0.01);
            playSound(SoundEvents.PLAYER_HURT_FREEZE, 0.22F, 1.8F);
        }
    }

    /**
     * With the overrides below, all damage is refused, health always reads 20, the doll never
     * counts as dying, and setInvulnerable ignores its argument.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        return true;
    }

    @Override
    public boolean isInvulnerable() {
        return true;
    }

    @Override
    public void setInvulnerable(boolean invulnerable) {
        super.setInvulnerable(true);
    }

    @Override
    public float getHealth() {
        return 20.0F;
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
        // Keep synced health full, clear the invisible flag and never show the dying pose.
        EntityDataAccessor<Float> healthAccessor = LivingHealthDataAccessor.uselessStretcher$healthKey();
        if (accessor.equals(healthAccessor) && getEntityData().get(healthAccessor) != 20.0F)
            getEntityData().set(healthAccessor, 20.0F);
        if (accessor.equals(DATA_SHARED_FLAGS_ID)) {
            byte flags = getEntityData().get(DATA_SHARED_FLAGS_ID);
            if ((flags & 0x20) != 0)
                getEntityData().set(DATA_SHARED_FLAGS_ID, (byte) (flags & ~0x20));
        } else if (accessor.equals(DATA_POSE) && getPose() == Pose.DYING) {
            getEntityData().set(DATA_POSE, Pose.STANDING);
        }
        // Vanilla handling runs after the corrections so it sees the repaired values.
        super.onSyncedDataUpdated(accessor);
    }

    @Override
    public void setInvisible(boolean invisible) {
        super.setInvisible(false);
    }

    @Override
    public void setPose(Pose pose) {
        if (pose != Pose.DYING)
            super.setPose(pose);
    }

    /**
     * True when a doll in a level and not removed is asked to take a non-finite coordinate, an X
     * or Z beyond 30 million, or a Y more than 16 blocks below the build floor; with a floor of
     * -64, any Y below -80 counts.
     */
    public boolean blocksInvalidPosition(double x, double y, double z) {
        return isAddedToLevel()
                && !isRemoved()
                && (!Double.isFinite(x)
                || !Double.isFinite(y)
                || !Double.isFinite(z)
                || Math.abs(x) > 30_000_000.0
                || Math.abs(z) > 30_000_000.0
                || y < level().getMinBuildHeight() - 16.0);
    }

    @Override
    public void handleEntityEvent(byte id) {
        // Event 3 is the death animation.
        if (id != 3)
            super.handleEntityEvent(id);
    }

    @Override
    public void setLevelCallback(EntityInLevelCallback callback) {
        if (callback == EntityInLevelCallback.NULL
                && TwoILifecycleGuard.blocks(this))
            return;
        super.setLevelCallback(callback);
    }

    /**
     * Alive means only "not removed"; health never decides it.
     */
    @Override
    public boolean isAlive() {
        return !isRemoved();
    }

    @Override
    public void setHealth(float health) {
        super.setHealth(20.0F);
    }

    @Override
    public double getAttributeValue(Holder<Attribute> attribute) {
        // Forces max health to 20 so it agrees with the constant health reported everywhere else.
        return attribute.is(Attributes.MAX_HEALTH) ? 20.0 : super.getAttributeValue(attribute);
    }

    @Override
    public boolean isDeadOrDying() {
        return false;
    }

    @Override
    protected void tickDeath() {
        deathTime = 0;
        dead = false;
    }

    /**
     * Only KILLED and DISCARDED removals of a doll in a level are refused, unless
     * discardForReclaim is running or the lifecycle guard allows it. Other reasons such as chunk
     * unload or dimension change pass.
     */
    public boolean blocksDestructiveRemoval(RemovalReason reason) {
        return isAddedToLevel()
                && !authorizedReclaim
                && !TwoILifecycleGuard.allows(this)
                && (reason == RemovalReason.KILLED || reason == RemovalReason.DISCARDED);
    }

    @Override
    public void remove(RemovalReason reason) {
        if (!blocksDestructiveRemoval(reason))
            super.remove(reason);
    }

    /**
     * Returns false for an already removed doll. The flag is cleared in finally, so a throw cannot
     * leave later removals authorised, and the result reports whether removal actually happened.
     */
    public boolean discardForReclaim() {
        if (isRemoved())
            return false;
        authorizedReclaim = true;
        try {
            setRemoved(RemovalReason.DISCARDED);
            return isRemoved();
        } finally {
            authorizedReclaim = false;
        }
    }

    /**
     * Death and /kill style calls do nothing.
     */
    @Override
    public void die(DamageSource source) {
    }

    @Override
    public void kill() {
    }

    @Override
    public boolean isAttackable() {
        return false;
    }

    @Override
    public boolean canBeSeenAsEnemy() {
        return false;
    }

    /**
     * Pickable, so players can target it for interaction, but it cannot be attacked, hit by
     * projectiles or chosen as an enemy.
     */
    @Override
    public boolean isPickable() {
        return true;
    }

    @Override
    public boolean canBeHitByProjectile() {
        return false;
    }

    /**
     * Held or umbrella-paired dolls can't be shoved out of position.
     */
    @Override
    public boolean isPushable() {
        return !isInteractionHeld() && !hasSharedUmbrella();
    }

    @Override
    public boolean isIgnoringBlockTriggers() {
        return true;
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        return false;
    }

    /**
     * Non-owners get a notice. Owners must also pass canReadStory and be within 8 blocks (64 is 8
     * squared), tighter than the 10 blocks canReadStory allows; opening also starts the
     * interaction hold.
     */
    public void openDialogue(ServerPlayer player) {
        if (!isOwner(player)) {
            player.displayClientMessage(Component.translatable("msg.useless_stretcher.two_i.owner_only"), true);
            return;
        }
        if (!canReadStory(player) || distanceToSqr(player) > 64.0)
            return;
        keepInteraction(player, true);
        getLookControl().setLookAt(player, 45.0F, 45.0F);
        playPoseAction(ACTION_CURIOUS);
        Network.sendTwoIDialogue(player, getId(), canInvite(), giftScore);
    }

    /**
     * Defaults match the unpaired, no-pose, no-bubble state; the holder defaults to true as
     * clearFriendship resets it.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(POSE_ACTION, ACTION_NONE);
        builder.define(POSE_STARTED_AT, 0L);
        builder.define(ENVIRONMENT_ACTION, 0);
        builder.define(ENVIRONMENT_STARTED_AT, 0L);
        builder.define(SHARED_UMBRELLA, false);
        builder.define(SHARED_UMBRELLA_HOLDER, true);
        builder.define(BUBBLE_TEXT, "");
        builder.define(BUBBLE_UNTIL, 0L);
        builder.define(BUBBLE_MESSAGE, Component.empty());
    }

    public int getPoseAction() {
        return entityData.get(POSE_ACTION);
    }

    public int getEnvironmentAction() {
        return entityData.get(ENVIRONMENT_ACTION);
    }

    /**
     * Empty means no bubble: nothing is set or the game time is past BUBBLE_UNTIL. Each side
     * checks against its own level time.
     */
    public String getBubbleText() {
        return entityData.get(BUBBLE_TEXT).isEmpty()
                || level().getGameTime() > entityData.get(BUBBLE_UNTIL) ? ""
                : entityData.get(BUBBLE_TEXT);
    }

    public Component getBubbleMessage() {
        return getBubbleText().isEmpty() ? Component.empty() : entityData.get(BUBBLE_MESSAGE);
    }

    /**
     * Server only. Shows the key's text for 200 ticks; a null key stores an empty key and
     * component, which hides the bubble.
     */
    private void setBubbleText(String key, Object... args) {
        if (level().isClientSide)
            return;
        entityData.set(BUBBLE_TEXT, key == null ? "" : key);
        entityData.set(BUBBLE_MESSAGE, key == null ? Component.empty() : Component.translatable(key, args));
        entityData.set(BUBBLE_UNTIL, level().getGameTime() + 200L);
    }

    /**
     * Ramps from 0 to 1 over 40 ticks: 10 ticks elapsed plus a 0.5 partial tick gives 10.5/40 =
     * 0.2625.
     */
    public float getEnvironmentActionProgress(float partialTick) {
        long elapsed = level().getGameTime() - entityData.get(ENVIRONMENT_STARTED_AT);
        return Math.min(1.0F, Math.max(0.0F, elapsed + partialTick) / 40.0F);
    }

    /**
     * Duration depends on the current action, e.g. a greeting 18 ticks in gives 18/36 = 0.5; once
     * 1 is reached the server tick clears the pose.
     */
    public float getPoseActionProgress(float partialTick) {
        int duration = switch (getPoseAction()) {
            case ACTION_GREETING -> 36;
            case ACTION_RECEIVE_GIFT -> 48;
            case ACTION_PATTED -> 40;
            case ACTION_INVITE -> 38;
            case ACTION_CURIOUS -> 42;
            case ACTION_SWING_FEET, ACTION_STRETCH, ACTION_DUST, ACTION_SHY -> 64;
            default -> 1;
        };
        long elapsed = level().getGameTime() - entityData.get(POSE_STARTED_AT);
        return Math.min(1.0F, Math.max(0.0F, elapsed + partialTick) / duration);
    }

    /**
     * Server only, as pose state is synced data.
     */
    void playPoseAction(int action) {
        if (level().isClientSide)
            return;
        entityData.set(POSE_ACTION, action);
        entityData.set(POSE_STARTED_AT, level().getGameTime());
    }

    /**
     * Rejects non-owners, players beyond 8 blocks, and pats within the 30-tick cooldown. Only the
     * first pat of the day adds bond; later pats still animate and play the sound but show the
     * familiar message.
     */
    public boolean patBy(ServerPlayer player) {
        if (!canReadStory(player) || distanceToSqr(player) > 64.0 || patCooldown > 0)
            return false;
        patCooldown = 30;
        refreshInteractionDay();
        boolean daily = interaction.pats() < 1;
        if (daily) {
            changeBond(StretcherConfig.dollBondGain());
            // Interaction is immutable, so bumping one counter rebuilds the record with all other
            // fields copied.
            interaction = new TwoIDollMemory.Interaction(interaction.day(),
                    interaction.pats() + 1, interaction.talks(), interaction.stories(),
                    interaction.companionship(), interaction.companionTicks(),
                    interaction.lastChat(), interaction.lastGift(), interaction.repeatedGift(),
                    interaction.gifts());
        }
        getLookControl().setLookAt(player, 45.0F, 45.0F);
        playPoseAction(ACTION_PATTED);
        if (level() instanceof ServerLevel level) {
            SoundEvent patSound = ModSounds.TWO_I_PAT.get();
            level.playSound(null, blockPosition(), patSound, SoundSource.NEUTRAL, 0.8F,
                    1.05F + random.nextFloat() * 0.2F);
        }
        player.displayClientMessage(Component.translatable(daily
                ? "msg.useless_stretcher.two_i.patted"
                : "msg.useless_stretcher.two_i.patted_familiar"), true);
        Network.updateTwoIDialogue(player, getId(), canInvite(), giftScore);
        return true;
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        if (player instanceof ServerPlayer serverPlayer) {
            if (player.isShiftKeyDown()) {
                patBy(serverPlayer);
            } else {
                openDialogue(serverPlayer);
            }
        }
        return InteractionResult.sidedSuccess(level().isClientSide());
    }

    /**
     * An owner within 8 blocks turns the doll back into its item. The stack is built before the
     * discard so it captures final state. The notice gets its own copy because the inventory
     * insert may consume the given stack.
     */
    public void reclaim(ServerPlayer player) {
        if (distanceToSqr(player) > 64.0 || isRemoved())
            return;
        if (ownerId != null && ownerId.equals(player.getUUID())) {
            ItemStack reclaimed = toDollItem();
            ItemStack acquired = reclaimed.copy();
            if (!discardForReclaim())
                return;
            ItemStackFactory.give(player, reclaimed);
            TwoIDollAcquisition.notifyAcquired(player, acquired);
        }
    }

    /**
     * Same as reclaim but without the distance limit, and it confirms with a message.
     */
    public void reclaimRemote(ServerPlayer player) {
        if (isRemoved() || ownerId == null || !ownerId.equals(player.getUUID()))
            return;
        ItemStack reclaimed = toDollItem();
        ItemStack acquired = reclaimed.copy();
        if (!discardForReclaim())
            return;
        ItemStackFactory.give(player, reclaimed);
        TwoIDollAcquisition.notifyAcquired(player, acquired);
        player.displayClientMessage(Component.translatable("msg.useless_stretcher.two_i.reclaimed"), true);
    }

    /**
     * Checks run in order: empty hand, cockroach, daily limit, cooldown, repetition, full bond.
     * Each refusal path except full bond and empty hand still takes one item.
     */
    public void acceptGift(ServerPlayer player) {
        if (!canReadStory(player))
            return;
        var gift = player.getMainHandItem();
        if (gift.isEmpty()) {
            setBubbleText("msg.useless_stretcher.two_i.no_gift");
            player.displayClientMessage(Component.translatable("msg.useless_stretcher.two_i.no_gift"), true);
            return;
        }
        // A cockroach gift bypasses every other rule: bond drops straight to -100 and the gift
        // cooldown clears. Only when the panic cooldown is spent does a dragon spawn and the panic
        // start.
        if (isCockroachGift(gift)) {
            gift.shrink(1);
            giftScore = MIN_BOND;
            giftCooldown = 0;
            playPoseAction(ACTION_CURIOUS);
            player.displayClientMessage(Component.translatable("msg.useless_stretcher.two_i.cockroach_panic"), true);
            if (panicCooldown == 0) {
                panicCooldown = PANIC_COOLDOWN;
                // The spawned flag is reset so this panic can spawn its own dragon.
                panicDragonSpawned = false;
                spawnPanicDragon(player);
                TimeStopManager.startPanic(player);
            }
            Network.updateTwoIDialogue(player, getId(), canInvite(), giftScore);
            return;
        }
        boolean special = isSpecialGift(gift);
        int change = giftBondChange(gift, special);
        refreshInteractionDay();
        // Only one positive non-special gift per day earns bond; further ones are still consumed.
        if (!special && change > 0 && interaction.gifts() >= 1) {
            acceptGiftWithoutBond(player, gift, "msg.useless_stretcher.two_i.gift_daily_limit");
            return;
        }
        if (!special && giftCooldown > 0) {
            acceptGiftWithoutBond(player, gift, "msg.useless_stretcher.two_i.gift_cooldown");
            return;
        }
        String itemId = BuiltInRegistries.ITEM.getKey(gift.getItem()).toString();
        // Counts consecutive gifts of the same id, capped at 4. For example, if the last accepted
        // gift had the same id with count 2, this one counts 3 and earns nothing. Refused gifts
        // don't update it.
        int repeatedGift = itemId.equals(interaction.lastGift())
                ? Math.min(4, interaction.repeatedGift() + 1) : 1;
        if (!special && change > 0 && repeatedGift >= 3) {
            acceptGiftWithoutBond(player, gift, "msg.useless_stretcher.two_i.gift_repeated");
            return;
        }
        // At full bond, a positive gift is refused without being consumed.
        if (giftScore >= MAX_BOND && change > 0) {
            setBubbleText("msg.useless_stretcher.two_i.gift_full");
            player.displayClientMessage(Component.translatable("msg.useless_stretcher.two_i.gift_full"), true);
            return;
        }
        gift.shrink(1);
        // The daily gift counter is set to 1 only by a positive non-special gift, so gifts that
        // lower the bond don't use up the daily slot.
        interaction = new TwoIDollMemory.Interaction(interaction.day(), interaction.pats(),
                interaction.talks(), interaction.stories(), interaction.companionship(),
                interaction.companionTicks(), interaction.lastChat(), itemId,
                repeatedGift, !special && change > 0 ? 1 : interaction.gifts());
        int delta = changeBond(change);
        // Precious gifts leave the cooldown untouched, so they can follow one another at once.
        if (!special)
            giftCooldown = GIFT_COOLDOWN_TICKS;
        playPoseAction(ACTION_RECEIVE_GIFT);
        // delta is what changeBond actually applied, so a gift blunted by the clamp shows the
        // neutral text.
        if (delta == 0) {
            String key = "msg.useless_stretcher.two_i.gift.neutral";
            setBubbleText(key, giftScore, MAX_BOND);
            player.displayClientMessage(Component.translatable(key, giftScore, MAX_BOND), true);
        } else {
            String key = delta > 0
                    ? "msg.useless_stretcher.two_i.gift.liked"
                    : "msg.useless_stretcher.two_i.gift.disliked";
            setBubbleText(key, Math.abs(delta), giftScore, MAX_BOND);
            player.displayClientMessage(Component.translatable(key, Math.abs(delta), giftScore, MAX_BOND), true);
        }
        Network.updateTwoIDialogue(player, getId(), canInvite(), giftScore);
    }

    private void acceptGiftWithoutBond(ServerPlayer player, ItemStack gift, String key) {
        gift.shrink(1);
        playPoseAction(ACTION_RECEIVE_GIFT);
        setBubbleText(key);
        player.displayClientMessage(Component.translatable(key), true);
        Network.updateTwoIDialogue(player, getId(), canInvite(), giftScore);
    }

    /**
     * While on cooldown it reports the wait in whole seconds rounded up: 21 ticks gives (21+19)/20
     * = 2.
     */
    public void talkTo(ServerPlayer player) {
        if (!canReadStory(player))
            return;
        if (talkCooldown > 0) {
            int seconds = Math.max(1, (talkCooldown + 19) / 20);
            setBubbleText("msg.useless_stretcher.two_i.talk_cooldown", seconds);
            player.displayClientMessage(Component.translatable(
                    "msg.useless_stretcher.two_i.talk_cooldown", seconds), true);
            return;
        }
        talkCooldown = TALK_COOLDOWN_TICKS;
        refreshInteractionDay();
        int chat;
        do {
            if (random.nextInt(4) == 0) {
                int base = giftScore < 0 ? 34 : giftScore >= 70 ? 38 : 30;
                chat = base + random.nextInt(4);
            } else {
                chat = random.nextInt(30);
            }
        } while (chat == interaction.lastChat());
        // Only the first two talks per day add bond; the counter stops at 2.
        int gain = interaction.talks() < 2 ? StretcherConfig.dollBondGain() : 0;
        changeBond(gain);
        interaction = new TwoIDollMemory.Interaction(interaction.day(), interaction.pats(),
                Math.min(2, interaction.talks() + 1), interaction.stories(),
                interaction.companionship(), interaction.companionTicks(), chat,
                interaction.lastGift(), interaction.repeatedGift(), interaction.gifts());
        getLookControl().setLookAt(player, 45.0F, 45.0F);
        playPoseAction(gain > 0 ? ACTION_GREETING : ACTION_CURIOUS);
        setBubbleText("msg.useless_stretcher.two_i.talk." + chat);
        // Adds the daily-limit note under the line, on the component setBubbleText just built.
        if (gain == 0)
            entityData.set(BUBBLE_MESSAGE, getBubbleMessage().copy()
                    .append("\n").append(Component.translatable(
                            "msg.useless_stretcher.two_i.talk_daily_limit")));
        // false sends the line to chat instead of the action bar.
        player.displayClientMessage(Component.translatable("msg.useless_stretcher.two_i.talk." + chat), false);
        Network.updateTwoIDialogue(player, getId(), canInvite(), giftScore);
    }

    private static boolean isSpecialGift(ItemStack stack) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return id != null && TwoIDollEntity.SPECIAL_GIFTS.contains(id.toString());
    }

    /**
     * Order matters: "ginger" is checked first, so a path with both ginger and roach gets -6.
     * Roach paths get -5, whole bug words get -2, and everything else gets the configured gain.
     */
    private static int giftBondChange(ItemStack stack, boolean special) {
        if (special)
            return StretcherConfig.dollPreciousGiftBondGain();
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (id == null)
            return 0;
        String path = id.getPath().toLowerCase(Locale.ROOT);
        if (path.contains("ginger"))
            return -6;
        if (path.contains("roach") || path.contains("cockroach"))
            return -5;
        if (TwoIDollEntity.isBugGift(path))
            return -2;
        return StretcherConfig.dollBondGain();
    }

    /**
     * Matches the full id, the path and the displayed name against the listed fragments, so
     * renamed items count too.
     */
    private static boolean isCockroachGift(ItemStack stack) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (id == null)
            return false;
        String raw = id.toString().toLowerCase(Locale.ROOT);
        String path = id.getPath().toLowerCase(Locale.ROOT);
        return raw.contains("cockroach")
                || raw.contains("roach")
                || path.contains("蜚蠊")
                || path.contains("蟑螂")
                || stack.getHoverName().getString().toLowerCase(Locale.ROOT).contains("cockroach")
                || stack.getHoverName().getString().contains("蟑螂")
                || stack.getHoverName().getString().contains("蜚蠊");
    }

    /**
     * Spawns at most one dragon per panic, 12 blocks along the player's look and 3 blocks up, with
     * Y clamped to 8 blocks inside the build limits. The offset uses the full look vector's x and
     * z, so it shrinks as the player looks up or down.
     */
    private void spawnPanicDragon(ServerPlayer player) {
        if (panicDragonSpawned || !(level() instanceof ServerLevel level))
            return;
        Entity dragon = EntityType.ENDER_DRAGON.create(level);
        if (dragon == null)
            return;
        Vec3 horizontal = player.getLookAngle().normalize();
        Vec3 front = player.position().add(horizontal.x * 12.0, 3.0, horizontal.z * 12.0);
        double lowerBound = level.getMinBuildHeight() + 8.0;
        double upperBound = level.getMaxBuildHeight() - 8.0;
        double targetY = Math.max(lowerBound, Math.min(upperBound, front.y));
        dragon.moveTo(front.x, targetY, front.z, player.getYRot(), 0.0F);
        dragon.getPersistentData().putUUID(TwoIDollEntity.PRANK_OWNER_TAG, player.getUUID());
        if (level.addFreshEntity(dragon))
            panicDragonSpawned = true;
    }

    /**
     * Splits the path on '/', '_', '-' and '.' and matches whole words only: "spider_eye" matches
     * through "spider", while a word like "antenna" does not match "ant".
     */
    private static boolean isBugGift(String path) {
        Set<String> bugWords = Set.of("roach", "cockroach", "insect", "bug", "beetle",
                "spider", "ant", "termite", "mosquito", "wasp", "bee", "beehive", "cricket",
                "centipede", "millipede", "locust", "mantis", "scorpion", "fly", "butterfly",
                "caterpillar", "moth", "silverfish");
        for (String word : path.split("[/_\\-.]")) {
            if (bugWords.contains(word))
                return true;
        }
        return false;
    }

    /**
     * Needs the config switch and either a bond of 100 or an invitation already used once, so
     * after the first use a lower bond still allows it.
     */
    public boolean canInvite() {
        return StretcherConfig.starfieldInvitationEnabled()
                && (giftScore >= 100 || invitationUsed);
    }

    public void acceptInvitation(ServerPlayer player) {
        if (!canReadStory(player))
            return;
        if (!canInvite())
            return;
        // The flag is set before the call and restored if the service fails; the second argument
        // tells it whether this is the first use.
        boolean previous = invitationUsed;
        invitationUsed = true;
        if (!TwoIDollService.sendPlayerToStarfield(player, !previous, this))
            invitationUsed = previous;
    }

    /**
     * Integer linear map of bond onto 300..4800, plus up to a quarter extra. Bond 0 gives 300 +
     * 4500*100/200 = 2550 plus 0..636, and bond -100 gives 300 plus 0..74.
     */
    private static int prankCooldownForBond(int bond, RandomSource random) {
        int base = MIN_PRANK_COOLDOWN + (MAX_PRANK_COOLDOWN - MIN_PRANK_COOLDOWN)
                * (clampBond(bond) - MIN_BOND) / (MAX_BOND - MIN_BOND);
        return base + random.nextInt(Math.max(1, base / 4));
    }

    private void performPrank(ServerLevel level) {
        RandomSource random = level.getRandom();
        playPoseAction(ACTION_GREETING);
        // Tier rises as bond falls: -60 gives 60/25 = 2, -100 gives 4, and any positive bond gives
        // 0.
        int tier = Math.min(4, Math.max(0, -giftScore / 25));
        int prankId;
        // Twelve prank ids; ids 0 and 2 fall to the final branch, with 0 showing witch particles
        // and the teleport sound.
        do {
            prankId = random.nextInt(12);
        } while (prankId == lastPrank);
        lastPrank = prankId;
        ServerPlayer owner = ownerId == null ? null : level.getServer().getPlayerList().getPlayer(ownerId);
        // Pranks centre on the owner when they are in this level, otherwise on the doll.
        Vec3 near = owner != null && owner.serverLevel() == level ? owner.position() : position();
        if (prankId == 1) {
            spawnPrankMobs(level, near, tier, random);
        } else if (prankId == 3) {
            performToolPrank(level, owner, near, random);
        } else if (prankId == 4) {
            performMagnetPrank(level, owner, near);
        } else if (prankId == 5) {
            performBuffPrank(owner);
        } else if (prankId == 6) {
            performSparkPrank(level, near, random);
        } else if (prankId == 7) {
            performBlinkPrank(level, owner, near, random);
        } else if (prankId == 8) {
            performSoundPrank(level, near, random);
        } else if (prankId == 9) {
            performEmotionPrank(level, owner, near);
        } else if (prankId == 10) {
            performGlowPrank(level, near);
        } else if (prankId == 11) {
            performTrailPrank(level, owner, near);
        } else {
            level.sendParticles(prankId == 0 ? ParticleTypes.WITCH : ParticleTypes.END_ROD,
                    near.x, near.y + 1.0, near.z, 8 + tier * 8,
                    0.45 + tier * 0.08, 0.55, 0.45 + tier * 0.08, 0.02);
            level.playSound(null, BlockPos.containing(near),
                    prankId == 0 ? SoundEvents.ENDERMAN_TELEPORT : SoundEvents.VILLAGER_AMBIENT,
                    SoundSource.NEUTRAL, 0.35F + tier * 0.08F, 0.8F + random.nextFloat() * (0.25F + tier * 0.08F));
        }
        if (owner != null && timeStopCooldown == 0
                && StretcherConfig.serverTimeStop()
                && random.nextInt(TIME_STOP_CHANCE_DENOMINATOR) == 0
                && TimeStopManager.start(owner)) {
            timeStopCooldown = TIME_STOP_COOLDOWN;
            owner.displayClientMessage(Component.translatable("msg.useless_stretcher.two_i.time_stop_prank"), true);
        }
        // The owner gets the prank notice even from another level, as long as they are online.
        if (owner != null)
            owner.displayClientMessage(Component.translatable("msg.useless_stretcher.two_i.prank"), true);
    }

    /**
     * Only crit particles over leaf blocks in a 7×6×7 box around the centre, or one burst if there
     * are none, plus the shear sound; no block is changed.
     */
    private void performToolPrank(ServerLevel level, ServerPlayer owner, Vec3 near, RandomSource random) {
        BlockPos center = BlockPos.containing(near);
        boolean shearedLeaves = false;
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-3, -2, -3), center.offset(3, 3, 3))) {
            if (!level.getBlockState(pos).is(BlockTags.LEAVES))
                continue;
            shearedLeaves = true;
            level.sendParticles(ParticleTypes.CRIT, pos.getX() + 0.5, pos.getY() + 0.5,
                    pos.getZ() + 0.5, 8, 0.35, 0.35, 0.35, 0.02);
        }
        if (!shearedLeaves) {
            level.sendParticles(ParticleTypes.CRIT, near.x, near.y + 1.0, near.z,
                    14, 0.45, 0.6, 0.45, 0.03);
        }
        level.playSound(null, center, SoundEvents.SHEEP_SHEAR, SoundSource.NEUTRAL,
                0.55F, 1.25F + random.nextFloat() * 0.15F);
        if (owner != null) {
            owner.displayClientMessage(Component.translatable(
                    "msg.useless_stretcher.two_i.staff_prank.tool"), true);
        }
    }

    /**
     * Items within 8 blocks keep 55% of their velocity and gain 0.08 toward a point 0.8 above the
     * centre. Items within 0.1 blocks of that point are skipped, so normalize never gets a
     * near-zero vector.
     */
    private static void performMagnetPrank(ServerLevel level, ServerPlayer owner, Vec3 near) {
        AABB area = new AABB(near, near).inflate(8.0);
        for (ItemEntity item : level.getEntitiesOfClass(ItemEntity.class, area)) {
            Vec3 toCompanion = near.add(0.0, 0.8, 0.0).subtract(item.position());
            if (toCompanion.lengthSqr() < 0.01)
                continue;
            Vec3 pull = toCompanion.normalize().scale(0.08);
            item.setDeltaMovement(item.getDeltaMovement().scale(0.55).add(pull));
            item.hasImpulse = true;
        }
        level.sendParticles(ParticleTypes.END_ROD, near.x, near.y + 0.8, near.z,
                12, 0.55, 0.35, 0.55, 0.025);
        if (owner != null) {
            owner.displayClientMessage(Component.translatable(
                    "msg.useless_stretcher.two_i.staff_prank.magnet"), true);
        }
    }

    private void performBuffPrank(ServerPlayer owner) {
        if (owner == null)
            return;
        owner.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 100, 0, true, false, true));
        owner.addEffect(new MobEffectInstance(MobEffects.DIG_SPEED, 100, 0, true, false, true));
        owner.displayClientMessage(Component.translatable(
                "msg.useless_stretcher.two_i.staff_prank.buff"), true);
    }

    private static void performSparkPrank(ServerLevel level, Vec3 near, RandomSource random) {
        level.sendParticles(ParticleTypes.FLAME, near.x, near.y + 1.0, near.z,
                18, 0.35, 0.5, 0.35, 0.025);
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, near.x, near.y + 1.0, near.z,
                12, 0.45, 0.55, 0.45, 0.04);
        level.playSound(null, BlockPos.containing(near), SoundEvents.FLINTANDSTEEL_USE,
                SoundSource.NEUTRAL, 0.45F, 1.0F + random.nextFloat() * 0.2F);
    }

    /**
     * Moves the doll 1.5 blocks to a random side of the owner along the cross of look and up. It
     * moves only if the feet and head blocks are empty, and it turns 180 degrees from its old yaw.
     * The particles and sound play either way.
     */
    private void performBlinkPrank(ServerLevel level, ServerPlayer owner, Vec3 near, RandomSource random) {
        if (owner != null && owner.serverLevel() == level) {
            Vec3 side = owner.position().add(owner.getLookAngle().cross(new Vec3(0.0, 1.0, 0.0))
                    .normalize().scale(random.nextBoolean() ? 1.5 : -1.5));
            double y = owner.getY();
            BlockPos pos = BlockPos.containing(side.x, y, side.z);
            if (level.isEmptyBlock(pos) && level.isEmptyBlock(pos.above()))
                moveTo(side.x, y, side.z, getYRot() + 180.0F, getXRot());
        }
        level.sendParticles(ParticleTypes.PORTAL, getX(), getY() + 0.6, getZ(),
                16, 0.3, 0.45, 0.3, 0.08);
        level.playSound(null, blockPosition(), SoundEvents.ENDERMAN_TELEPORT,
                SoundSource.NEUTRAL, 0.35F, 1.25F + random.nextFloat() * 0.15F);
    }

    private static void performSoundPrank(ServerLevel level, Vec3 near, RandomSource random) {
        SoundEvent[] sounds = {SoundEvents.VILLAGER_AMBIENT, SoundEvents.ALLAY_AMBIENT_WITH_ITEM,
                SoundEvents.ENDER_PEARL_THROW, SoundEvents.EXPERIENCE_ORB_PICKUP};
        level.playSound(null, BlockPos.containing(near), sounds[random.nextInt(sounds.length)],
                SoundSource.NEUTRAL, 0.45F, 0.7F + random.nextFloat() * 0.6F);
        level.sendParticles(ParticleTypes.NOTE, near.x, near.y + 1.2, near.z,
                8, 0.35, 0.4, 0.35, 0.02);
    }

    /**
     * Jump Boost and Glowing for 70 ticks on the owner, plus hearts at the centre.
     */
    private static void performEmotionPrank(ServerLevel level, ServerPlayer owner, Vec3 near) {
        if (owner != null) {
            owner.addEffect(new MobEffectInstance(MobEffects.JUMP, 70, 0, true, false, true));
            owner.addEffect(new MobEffectInstance(MobEffects.GLOWING, 70, 0, true, false, true));
        }
        level.sendParticles(ParticleTypes.HEART, near.x, near.y + 1.0, near.z,
                10, 0.45, 0.55, 0.45, 0.02);
    }

    /**
     * Makes one random living non-doll mob within 8 blocks glow for 100 ticks; with none around,
     * only particles appear.
     */
    private static void performGlowPrank(ServerLevel level, Vec3 near) {
        AABB area = new AABB(near, near).inflate(8.0);
        List<Mob> mobs = level.getEntitiesOfClass(Mob.class, area,
                mob -> mob.isAlive() && !(mob instanceof TwoIDollEntity));
        if (mobs.isEmpty()) {
            level.sendParticles(ParticleTypes.GLOW, near.x, near.y + 1.0, near.z,
                    10, 0.4, 0.5, 0.4, 0.01);
            return;
        }
        Mob target = mobs.get(level.getRandom().nextInt(mobs.size()));
        target.addEffect(new MobEffectInstance(MobEffects.GLOWING, 100, 0, true, false, true));
        level.sendParticles(ParticleTypes.GLOW, target.getX(), target.getY() + target.getBbHeight(),
                target.getZ(), 10, 0.3, 0.25, 0.3, 0.01);
    }

    private static void performTrailPrank(ServerLevel level, ServerPlayer owner, Vec3 near) {
        Vec3 place = owner == null ? near : owner.position();
        level.sendParticles(ParticleTypes.CLOUD, place.x, place.y + 0.15, place.z,
                12, 0.65, 0.08, 0.65, 0.015);
        level.sendParticles(ParticleTypes.FALLING_SPORE_BLOSSOM, place.x, place.y + 1.0, place.z,
                8, 0.55, 0.5, 0.55, 0.01);
    }

    /**
     * Refusal sends status 2. An unexpired session for this player is resumed. Otherwise, with the
     * talk cooldown spent, the next chapter for this bond is opened from TwoIStoryData and the
     * talk cooldown restarts.
     */
    public void startStory(ServerPlayer player) {
        if (!canReadStory(player)) {
            Network.sendTwoIStoryState(player, getId(), 0L, 0, giftScore, 2);
            return;
        }
        long now = level().getGameTime();
        // The hold starts before the cooldown check, so the doll stops even when the story is
        // refused.
        keepInteraction(player, true);
        TwoIStorySession session = storySessions.get(player.getUUID());
        if (session != null && session.expired(now)) {
            storySessions.remove(player.getUUID());
            session = null;
        }
        if (session == null) {
            if (talkCooldown > 0) {
                player.displayClientMessage(Component.translatable(
                        "msg.useless_stretcher.two_i.talk_cooldown",
                        Math.max(1, (talkCooldown + 19) / 20)), true);
                Network.sendTwoIStoryState(player, getId(), 0L, 0, giftScore, 2);
                return;
            }
            TwoIStoryData data = TwoIStoryData.get(player.serverLevel().getServer());
            int chapter = data.nextChapter(player.getUUID(), giftScore);
            session = new TwoIStorySession(player.getUUID(), chapter, now);
            storySessions.put(player.getUUID(), session);
            talkCooldown = TALK_COOLDOWN_TICKS;
        }
        getLookControl().setLookAt(player, 45.0F, 45.0F);
        playPoseAction(ACTION_CURIOUS);
        Network.sendTwoIStoryState(player, getId(), session.id(), session.chapter(),
                giftScore, 0, session.expectedRound());
    }

    /**
     * Server side, doll not removed, player alive and the owner, same level, and within 10 blocks
     * (100 is 10 squared).
     */
    private boolean canReadStory(ServerPlayer player) {
        return !level().isClientSide
                && !isRemoved()
                && isAlive()
                && player.isAlive()
                && isOwner(player)
                && level() == player.level()
                && distanceToSqr(player) <= 100.0;
    }

    public boolean isOwner(Player player) {
        return ownerId != null && ownerId.equals(player.getUUID());
    }

    /**
     * accept checks the session id, the choice and the timing; a rejection sends status 2 with the
     * round decoded from the choice.
     */
    public void storyChoice(ServerPlayer player, long sessionId, int encodedChoice) {
        TwoIStorySession session = storySessions.get(player.getUUID());
        if (!canReadStory(player) || session == null
                || !session.accept(player.getUUID(), sessionId, encodedChoice,
                level().getGameTime())) {
            Network.sendTwoIStoryState(player, getId(), sessionId, 0, giftScore, 2,
                    TwoIStorySession.choiceRound(encodedChoice));
            return;
        }
        // A finished session leaves the map at once, but the local reference is still used below
        // for its chapter.
        if (session.finished())
            storySessions.remove(player.getUUID());
        int choice = TwoIStorySession.choiceIndex(encodedChoice);
        int candidate = TwoIStorySession.bondDelta(choice);
        refreshInteractionDay();
        // Positive choices give the configured bond gain instead of their raw delta, and only
        // three per day; after that they give 0. Negative deltas apply unchanged, e.g. -3 lowers
        // bond by 3.
        if (candidate > 0) {
            if (interaction.stories() >= 3) {
                candidate = 0;
            } else {
                interaction = new TwoIDollMemory.Interaction(interaction.day(), interaction.pats(),
                        interaction.talks(), interaction.stories() + 1,
                        interaction.companionship(), interaction.companionTicks(),
                        interaction.lastChat(), interaction.lastGift(),
                        interaction.repeatedGift(), interaction.gifts());
            }
        }
        changeBond(candidate > 0 ? StretcherConfig.dollBondGain() : candidate);
        // Uses max so a longer cooldown already running is not shortened.
        talkCooldown = Math.max(talkCooldown, TALK_COOLDOWN_TICKS);
        if (session.finished()) {
            TwoIStoryData data = TwoIStoryData.get(player.serverLevel().getServer());
            data.complete(player.getUUID(), session.chapter());
        }
        getLookControl().setLookAt(player, 45.0F, 45.0F);
        playPoseAction(candidate < 0 ? ACTION_CURIOUS : ACTION_GREETING);
        Network.sendTwoIStoryState(player, getId(), sessionId, session.chapter(),
                giftScore, 1, TwoIStorySession.choiceRound(encodedChoice));
        Network.updateTwoIDialogue(player, getId(), canInvite(), giftScore);
    }

    /**
     * Counts owner-tagged entities within 48 blocks and gives up at six. Attempts are 1 + tier/2
     * (tier 4 gives 3), and each mob tries four spots within ±(1 + tier/2) blocks of the centre.
     */
    private void spawnPrankMobs(ServerLevel level, Vec3 near, int tier, RandomSource random) {
        if (ownerId == null)
            return;
        List<Entity> nearby = level.getEntities(this, getBoundingBox().inflate(48.0), entity ->
                entity.getPersistentData().hasUUID(PRANK_OWNER_TAG)
                        && ownerId.equals(entity.getPersistentData().getUUID(PRANK_OWNER_TAG)));
        int maxAtOnce = 6;
        if (nearby.size() >= maxAtOnce)
            return;
        int spawnAttempts = 1 + tier / 2;
        int maxAttempts = 4;
        List<EntityType<?>> choices = PRANK_MOB_TIERS.get(Math.min(PRANK_MOB_TIERS.size() - 1, tier));
        for (int i = 0; i < spawnAttempts && nearby.size() < maxAtOnce; i++) {
            EntityType<?> type = choices.get(random.nextInt(choices.size()));
            if (!isSafePrankMob(type))
                continue;
            Entity entity = type.create(level);
            // Created entities that aren't mobs are discarded and skipped.
            if (!(entity instanceof Mob mob)) {
                if (entity != null)
                    entity.discard();
                continue;
            }
            mob.setNoAi(false);
            for (int attempt = 0; attempt < maxAttempts; attempt++) {
                int range = 1 + tier / 2;
                BlockPos pos = BlockPos.containing(
                        near.x + random.nextInt(range * 2 + 1) - range,
                        near.y,
                        near.z + random.nextInt(range * 2 + 1) - range);
                // A spot needs a loaded chunk, a sturdy top face below, and two empty blocks for
                // the body.
                if (!level.hasChunkAt(pos)
                        || !level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP)
                        || !level.isEmptyBlock(pos)
                        || !level.isEmptyBlock(pos.above())) {
                    continue;
                }
                mob.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, random.nextFloat() * 360.0F, 0.0F);
                mob.getPersistentData().putUUID(PRANK_OWNER_TAG, ownerId);
                if (level.addFreshEntity(mob)) {
                    // The new mob is added to a fresh copy of the list so the loop's cap check
                    // counts it.
                    nearby = new ArrayList<>(nearby);
                    nearby.add(mob);
                    break;
                }
            }
            // A mob that found no spot is discarded.
            if (!mob.isAddedToLevel())
                mob.discard();
        }
    }

    /**
     * Rejects the ender dragon, the wither, any type missing from PRANK_MOB_TIERS, and ids whose
     * path contains "dragon", "chaos" or "boss".
     */
    private static boolean isSafePrankMob(EntityType<?> type) {
        if (type == EntityType.ENDER_DRAGON || type == EntityType.WITHER
                || PRANK_MOB_TIERS.stream().noneMatch(tier -> tier.contains(type))) {
            return false;
        }
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
        if (id == null)
            return false;
        String path = id.getPath().toLowerCase(Locale.ROOT);
        return !path.contains("dragon") && !path.contains("chaos") && !path.contains("boss");
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        // Transient fields are reset first, then the flat tags are read with clamps: cooldowns to
        // 0..24000, lastPrank to -1..11, and a missing prank cooldown to 1200. A missing bond tag
        // falls back to max(0, gift_score) * 10.
        super.readAdditionalSaveData(tag);
        itemTemplate = ItemStack.EMPTY;
        interaction = TwoIDollMemory.Interaction.empty();
        patCooldown = 0;
        // The owner is assigned directly, not via setOwnerId; the doll joins the index in
        // onAddedToLevel.
        ownerId = tag.hasUUID("owner") ? tag.getUUID("owner") : null;
        giftScore = tag.contains("bond") ? clampBond(tag.getInt("bond"))
                : clampBond(Math.max(0, tag.getInt("gift_score")) * 10);
        invitationUsed = tag.getBoolean("invitation_used");
        prankCooldown = Math.clamp(tag.contains("prank_cooldown")
                ? tag.getInt("prank_cooldown") : 1200L,
                0, 24000);
        lastPrank = Math.clamp(tag.getInt("last_prank"), -1, 11);
        timeStopCooldown = Math.clamp(tag.getInt("time_stop_cooldown"), 0, 24000);
        panicCooldown = Math.clamp(tag.getInt("panic_cooldown"), 0, 24000);
        panicDragonSpawned = tag.getBoolean("panic_dragon_spawned");
        giftCooldown = Math.clamp(tag.getInt("gift_cooldown"), 0, 24000);
        talkCooldown = Math.clamp(tag.getInt("talk_cooldown"), 0, 24000);
        // A saved item is applied after the flat tags, so its components overwrite bond,
        // invitation, cooldowns and interaction. Its owner is used only when no owner tag was
        // read.
        if (tag.contains("doll_item"))
            ItemStack.parse(registryAccess(), tag.getCompound("doll_item")).ifPresent(this::restoreFromItem);
        // Sessions and umbrella float are not persisted; pairing is rebuilt by the friendship
        // search.
        storySessions.clear();
        setNoGravity(false);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // The pat cooldown and daily interaction are saved only inside the item's memory
        // component, since no flat tag holds them.
        tag.put("doll_item", toDollItem().save(registryAccess()));
        if (ownerId != null)
            tag.putUUID("owner", ownerId);
        tag.putInt("bond", giftScore);
        tag.putBoolean("invitation_used", invitationUsed);
        tag.putInt("prank_cooldown", prankCooldown);
        tag.putInt("last_prank", lastPrank);
        tag.putInt("time_stop_cooldown", timeStopCooldown);
        tag.putInt("panic_cooldown", panicCooldown);
        tag.putBoolean("panic_dragon_spawned", panicDragonSpawned);
        tag.putInt("gift_cooldown", giftCooldown);
        tag.putInt("talk_cooldown", talkCooldown);
    }

    @Override
    public Component getName() {
        return Component.translatable("entity.useless_stretcher.two_i_doll");
    }

    private static final class ItemStackFactory {
        /**
         * The inventory insert takes what fits; any leftover is dropped at the player.
         */
        private static void give(ServerPlayer player, ItemStack stack) {
            if (!player.getInventory().add(stack) && !stack.isEmpty())
                player.drop(stack, false);
            player.getInventory().setChanged();
        }
    }

    /**
     * Starts when the owner is over 10 blocks away, or when the owner flies while the doll is
     * gravity-free. On the ground it walks until within 4 blocks; in flight it keeps steering
     * while both conditions hold.
     */
    private static final class FollowOwnerGoal extends Goal {

        private static final double START_DISTANCE_SQR = 100.0;

        private static final double STOP_DISTANCE_SQR = 16.0;

        private final TwoIDollEntity doll;
        private Player owner;
        private int recalc;

        private FollowOwnerGoal(TwoIDollEntity doll) {
            this.doll = doll;
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            if (!(doll.level() instanceof ServerLevel level)
                    || doll.ownerId == null)
                return false;
            owner = level.getServer().getPlayerList().getPlayer(doll.ownerId);
            return !doll.isInteractionHeld()
                    && owner != null
                    && owner.isAlive()
                    && !owner.isSpectator()
                    && level.getServer().getPlayerList().getPlayer(doll.ownerId) == owner
                    && owner.level() == doll.level()
                    && (doll.distanceToSqr(owner) > START_DISTANCE_SQR
                    || doll.isNoGravity() && ownerFlying());
        }

        @Override
        public boolean canContinueToUse() {
            // Comparing against the player list's current object ends the goal once the online
            // player object for that UUID is no longer the one captured in canUse, e.g. after the
            // owner leaves.
            return !doll.isInteractionHeld()
                    && owner != null
                    && owner.isAlive()
                    && !owner.isSpectator()
                    && ((ServerLevel) doll.level()).getServer()
                    .getPlayerList().getPlayer(doll.ownerId) == owner
                    && owner.level() == doll.level()
                    && (doll.distanceToSqr(owner) > STOP_DISTANCE_SQR
                    || doll.isNoGravity() && ownerFlying());
        }

        @Override
        public void tick() {
            if (owner == null)
                return;
            doll.getLookControl().setLookAt(owner, 30.0F, 30.0F);
            // Flight mode beyond 32 blocks (1024 squared) first tries a teleport. Otherwise the
            // velocity blends 65% old and 35% target, with target speed 0.35 + 0.025*distance
            // capped at 1.1; at 20 blocks that is 0.85, and within 4 blocks the target is zero.
            if (ownerFlying()) {
                doll.setNoGravity(true);
                doll.getNavigation().stop();
                doll.fallDistance = 0.0F;
                double distanceSqr = doll.distanceToSqr(owner);
                if (distanceSqr > 1024.0 && catchUpFlying())
                    return;
                Vec3 toOwner = owner.position().add(0.0, 0.3, 0.0).subtract(doll.position());
                Vec3 targetVelocity = distanceSqr > STOP_DISTANCE_SQR
                        ? toOwner.normalize().scale(Math.min(1.1, 0.35 + Math.sqrt(distanceSqr) * 0.025))
                        : Vec3.ZERO;
                Vec3 current = doll.getDeltaMovement();
                doll.setDeltaMovement(current.scale(0.65).add(targetVelocity.scale(0.35)));
                faceOwnerDirectly();
                return;
            }
            // On the ground the path is recomputed every fifth tick. Beyond 14 blocks (196
            // squared) a teleport is tried first, and the walk speed is 1.8 beyond 8 blocks, else
            // 1.35.
            doll.setNoGravity(false);
            if (++recalc % 5 != 0)
                return;
            double distanceSqr = doll.distanceToSqr(owner);
            if (distanceSqr > 196.0 && catchUp())
                return;
            doll.getNavigation().moveTo(owner, distanceSqr > 64.0 ? 1.8 : 1.35);
        }

        private boolean ownerFlying() {
            return owner != null
                    && (owner.getAbilities().flying || owner.isFallFlying());
        }

        /**
         * Sets current and previous rotations alike, so the doll snaps to face the owner with no
         * interpolation. An owner due +Z gives atan2(1, 0) = 90 degrees, minus 90, for yaw 0.
         */
        private void faceOwnerDirectly() {
            if (owner == null)
                return;
            Vec3 toOwner = owner.getEyePosition().subtract(doll.getEyePosition());
            double horizontal = Math.sqrt(toOwner.x * toOwner.x + toOwner.z * toOwner.z);
            float yaw = (float) (Mth.atan2(toOwner.z, toOwner.x) * Mth.RAD_TO_DEG) - 90.0F;
            float pitch = (float) -(Mth.atan2(toOwner.y, horizontal) * Mth.RAD_TO_DEG);
            doll.setYRot(yaw);
            doll.setXRot(pitch);
            doll.yRotO = yaw;
            doll.xRotO = pitch;
            doll.yHeadRot = yaw;
            doll.yHeadRotO = yaw;
            doll.yBodyRot = yaw;
            doll.yBodyRotO = yaw;
        }

        /**
         * Up to 12 random spots within ±3 blocks horizontally and 0..2 above the owner, at least 2
         * blocks from them. A spot must be loaded, in the world and border, free of fluid and
         * clear of collision; false means none qualified.
         */
        private boolean catchUpFlying() {
            ServerLevel level = (ServerLevel) doll.level();
            for (int i = 0; i < 12; i++) {
                Vec3 candidate = owner.position().add(
                        doll.random.nextInt(7) - 3,
                        doll.random.nextInt(3),
                        doll.random.nextInt(7) - 3);
                BlockPos pos = BlockPos.containing(candidate);
                if (candidate.distanceToSqr(owner.position()) < 4.0)
                    continue;
                if (!level.hasChunkAt(pos) || !level.isInWorldBounds(pos)
                        || !level.getWorldBorder().isWithinBounds(pos)
                        || !level.getFluidState(pos).isEmpty()
                        || !level.noCollision(doll, doll.getBoundingBox().move(candidate.subtract(doll.position()))))
                    continue;
                doll.teleportTo(candidate.x, candidate.y, candidate.z);
                doll.setDeltaMovement(Vec3.ZERO);
                return true;
            }
            return false;
        }

        /**
         * Up to 12 random spots in a ring around the owner's block, excluding the inner 3×3, with
         * Y from -1 to +1. A spot must be loaded, inside the border, on a sturdy floor, free of
         * fluid and clear of collision at its bottom centre.
         */
        private boolean catchUp() {
            ServerLevel level = (ServerLevel) doll.level();
            BlockPos origin = owner.blockPosition();
            for (int i = 0; i < 12; i++) {
                int dx = doll.random.nextInt(7) - 3;
                int dz = doll.random.nextInt(7) - 3;
                if (Math.abs(dx) < 2 && Math.abs(dz) < 2)
                    continue;
                BlockPos candidate = origin.offset(dx, doll.random.nextInt(3) - 1, dz);
                if (!level.hasChunkAt(candidate)
                        || !level.getWorldBorder().isWithinBounds(candidate)
                        || !level.getBlockState(candidate.below()).isFaceSturdy(level,
                        candidate.below(), Direction.UP)
                        || !level.getFluidState(candidate).isEmpty())
                    continue;
                Vec3 position = Vec3.atBottomCenterOf(candidate);
                if (!level.noCollision(doll, doll.getBoundingBox().move(position.subtract(doll.position()))))
                    continue;
                doll.getNavigation().stop();
                doll.teleportTo(position.x, position.y, position.z);
                doll.setDeltaMovement(Vec3.ZERO);
                return true;
            }
            return false;
        }

        @Override
        public void stop() {
            owner = null;
            recalc = 0;
            doll.getNavigation().stop();
            // A held doll keeps its current gravity state, and the held goal then keeps it in
            // place.
            if (!doll.isInteractionHeld())
                doll.setNoGravity(false);
            doll.setDeltaMovement(Vec3.ZERO);
        }
    }
}
