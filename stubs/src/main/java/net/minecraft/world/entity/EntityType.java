// Stand-in for the host game's net.minecraft.world.entity.EntityType: only the members this project calls.
// A type keeps its factory, category and size; create(level) makes an entity. The vanilla types the
// project names are registered under minecraft:<name>; those without a stand-in class make a plain mob.
package net.minecraft.world.entity;

import java.util.Optional;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Bee;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.animal.Turtle;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<Bee> BEE = register("bee", Builder.of(Bee::new, MobCategory.CREATURE).sized(0.7F, 0.6F));
    public static final EntityType<Chicken> CHICKEN = register("chicken", Builder.of(Chicken::new, MobCategory.CREATURE).sized(0.4F, 0.7F));
    public static final EntityType<Sheep> SHEEP = register("sheep", Builder.of(Sheep::new, MobCategory.CREATURE).sized(0.9F, 1.3F));
    public static final EntityType<Turtle> TURTLE = register("turtle", Builder.of(Turtle::new, MobCategory.CREATURE).sized(1.2F, 0.4F));
    public static final EntityType<ItemEntity> ITEM = register("item", Builder.<ItemEntity>of(ItemEntity::new, MobCategory.MISC).sized(0.25F, 0.25F));
    public static final EntityType<Player> PLAYER = register("player", Builder.<Player>createNothing(MobCategory.MISC).noSave().noSummon().sized(0.6F, 1.8F).eyeHeight(1.62F));

    // Vanilla mobs with no stand-in class of their own: a plain mob of the right size.
    public static final EntityType<Mob> AXOLOTL = plain("axolotl", MobCategory.AXOLOTLS, 0.75F, 0.42F);
    public static final EntityType<Mob> CAT = plain("cat", MobCategory.CREATURE, 0.6F, 0.7F);
    public static final EntityType<Mob> CAVE_SPIDER = plain("cave_spider", MobCategory.MONSTER, 0.7F, 0.5F);
    public static final EntityType<Mob> COW = plain("cow", MobCategory.CREATURE, 0.9F, 1.4F);
    public static final EntityType<Mob> ENDERMITE = plain("endermite", MobCategory.MONSTER, 0.4F, 0.3F);
    public static final EntityType<Mob> ENDER_DRAGON = plain("ender_dragon", MobCategory.MONSTER, 16.0F, 8.0F);
    public static final EntityType<Mob> FOX = plain("fox", MobCategory.CREATURE, 0.6F, 0.7F);
    public static final EntityType<Mob> GOAT = plain("goat", MobCategory.CREATURE, 0.9F, 1.3F);
    public static final EntityType<Mob> LLAMA = plain("llama", MobCategory.CREATURE, 0.9F, 1.87F);
    public static final EntityType<Mob> MAGMA_CUBE = plain("magma_cube", MobCategory.MONSTER, 0.52F, 0.52F);
    public static final EntityType<Mob> MOOSHROOM = plain("mooshroom", MobCategory.CREATURE, 0.9F, 1.4F);
    public static final EntityType<Mob> PANDA = plain("panda", MobCategory.CREATURE, 1.3F, 1.25F);
    public static final EntityType<Mob> PARROT = plain("parrot", MobCategory.CREATURE, 0.5F, 0.9F);
    public static final EntityType<Mob> PHANTOM = plain("phantom", MobCategory.MONSTER, 0.9F, 0.5F);
    public static final EntityType<Mob> PIG = plain("pig", MobCategory.CREATURE, 0.9F, 0.9F);
    public static final EntityType<Mob> RABBIT = plain("rabbit", MobCategory.CREATURE, 0.4F, 0.5F);
    public static final EntityType<Mob> SILVERFISH = plain("silverfish", MobCategory.MONSTER, 0.4F, 0.3F);
    public static final EntityType<Mob> SLIME = plain("slime", MobCategory.MONSTER, 0.52F, 0.52F);
    public static final EntityType<Mob> WARDEN = plain("warden", MobCategory.MONSTER, 0.9F, 2.9F);
    public static final EntityType<Mob> WITCH = plain("witch", MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Mob> WITHER = plain("wither", MobCategory.MONSTER, 0.9F, 3.5F);
    public static final EntityType<Mob> WOLF = plain("wolf", MobCategory.CREATURE, 0.6F, 0.85F);

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final boolean serialize;
    private final boolean summon;
    private final boolean fireImmune;
    private final EntityDimensions dimensions;
    private final int clientTrackingRange;
    private final int updateInterval;
    private String descriptionId;

    public EntityType(EntityFactory<T> factory, MobCategory category, boolean serialize, boolean summon, boolean fireImmune,
            EntityDimensions dimensions, int clientTrackingRange, int updateInterval) {
        this.factory = factory;
        this.category = category;
        this.serialize = serialize;
        this.summon = summon;
        this.fireImmune = fireImmune;
        this.dimensions = dimensions;
        this.clientTrackingRange = clientTrackingRange;
        this.updateInterval = updateInterval;
    }

    private static <T extends Entity> EntityType<T> register(String name, Builder<T> builder) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.withDefaultNamespace(name), builder.build(name));
    }

    private static EntityType<Mob> plain(String name, MobCategory category, float width, float height) {
        return register(name, Builder.<Mob>of(EntityType::plainMob, category).sized(width, height));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Mob plainMob(EntityType<Mob> type, Level level) {
        return new PathfinderMob((EntityType) type, level) {};
    }

    public static ResourceLocation getKey(EntityType<?> type) {
        return BuiltInRegistries.ENTITY_TYPE.getKey(type);
    }

    public static Optional<EntityType<?>> byString(String key) {
        ResourceLocation id = ResourceLocation.tryParse(key);
        return id == null ? Optional.empty() : BuiltInRegistries.ENTITY_TYPE.getOptional(id);
    }

    public static Optional<EntityType<?>> by(CompoundTag tag) {
        return byString(tag.getString("id"));
    }

    /** Makes an entity of the type named by the tag's "id" and loads it from the tag. */
    public static Optional<Entity> create(CompoundTag tag, Level level) {
        // An unknown id just gives an empty result here, while the game's create also logs a
        // warning naming the skipped id.
        return by(tag).map(type -> type.create(level)).map(entity -> {
            entity.load(tag);
            return entity;
        });
    }

    /** Loads the entity and its "Passengers" from the tag; the function may replace or veto (null) each one. */
    public static Entity loadEntityRecursive(CompoundTag tag, Level level, java.util.function.Function<Entity, Entity> entityFunction) {
        // A runtime exception thrown by Entity.load propagates out of this stub, unlike the game,
        // which loads each tag through a step that catches it, logs it and treats that entity as
        // absent.
        return create(tag, level).map(entityFunction).map(entity -> {
            if (tag.contains("Passengers", 9)) {
                net.minecraft.nbt.ListTag passengers = tag.getList("Passengers", 10);
                for (int i = 0; i < passengers.size(); i++) {
                    Entity passenger = loadEntityRecursive(passengers.getCompound(i), level, entityFunction);
                    if (passenger != null)
                        passenger.startRiding(entity, true);
                }
            }
            return entity;
        }).orElse(null);
    }

    /**
     * Calls the factory directly; the game's create first returns null when the type's required
     * features are not enabled in the level, a check this stub skips.
     */
    public T create(Level level) {
        return factory.create(this, level);
    }

    public EntityDimensions getDimensions() {
        return dimensions;
    }

    public float getWidth() {
        return dimensions.width();
    }

    public float getHeight() {
        return dimensions.height();
    }

    public MobCategory getCategory() {
        return category;
    }

    public boolean canSerialize() {
        return serialize;
    }

    public boolean canSummon() {
        return summon;
    }

    public boolean fireImmune() {
        return fireImmune;
    }

    public int clientTrackingRange() {
        return clientTrackingRange;
    }

    public int updateInterval() {
        return updateInterval;
    }

    public String getDescriptionId() {
        if (descriptionId == null) {
            ResourceLocation id = getKey(this);
            descriptionId = id == null ? "entity.unregistered_sadface" : "entity." + id.getNamespace() + "." + id.getPath().replace('/', '.');
        }
        return descriptionId;
    }

    public Component getDescription() {
        return Component.translatable(getDescriptionId());
    }

    public String toShortString() {
        ResourceLocation id = getKey(this);
        return id == null ? "unregistered" : id.getPath();
    }

    @Override
    public String toString() {
        ResourceLocation id = getKey(this);
        // Gives the registry key, such as minecraft:bee, where the game's toString returns the
        // description id, such as entity.minecraft.bee.
        return id == null ? "EntityType[unregistered]" : id.toString();
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private boolean serialize = true;
        private boolean summon = true;
        private boolean fireImmune;
        private EntityDimensions dimensions = EntityDimensions.scalable(0.6F, 1.8F);
        private int clientTrackingRange = 5;
        private int updateInterval = 3;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public static <T extends Entity> Builder<T> createNothing(MobCategory category) {
            return new Builder<>((type, level) -> null, category);
        }

        public Builder<T> sized(float width, float height) {
            dimensions = EntityDimensions.scalable(width, height);
            return this;
        }

        public Builder<T> eyeHeight(float eyeHeight) {
            dimensions = dimensions.withEyeHeight(eyeHeight);
            return this;
        }

        public Builder<T> noSummon() {
            summon = false;
            return this;
        }

        public Builder<T> noSave() {
            serialize = false;
            return this;
        }

        public Builder<T> fireImmune() {
            fireImmune = true;
            return this;
        }

        public Builder<T> clientTrackingRange(int range) {
            clientTrackingRange = range;
            return this;
        }

        public Builder<T> updateInterval(int interval) {
            updateInterval = interval;
            return this;
        }

        public EntityType<T> build(String id) {
            // The id is ignored in this stub, while the game's build uses it, for types that save,
            // to look the id up among the data fixer's entity types.
            return new EntityType<>(factory, category, serialize, summon, fireImmune, dimensions, clientTrackingRange, updateInterval);
        }
    }
}
