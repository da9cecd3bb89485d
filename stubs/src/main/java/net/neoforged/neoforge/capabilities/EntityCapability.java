// Stand-in for the host game's net.neoforged.neoforge.capabilities.EntityCapability: a capability looked up on entities; providers are registered per entity type.
package net.neoforged.neoforge.capabilities;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public final class EntityCapability<T, C> {
    private static final Map<ResourceLocation, EntityCapability<?, ?>> CAPABILITIES = new HashMap<>();

    private final ResourceLocation name;
    private final Class<T> typeClass;
    private final Class<C> contextClass;
    private final Map<EntityType<?>, BiFunction<Entity, C, T>> providers = new HashMap<>();

    private EntityCapability(ResourceLocation name, Class<T> typeClass, Class<C> contextClass) {
        this.name = name;
        this.typeClass = typeClass;
        this.contextClass = contextClass;
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T, C> EntityCapability<T, C> create(ResourceLocation name, Class<T> typeClass, Class<C> contextClass) {
        return (EntityCapability<T, C>) CAPABILITIES.computeIfAbsent(name, n -> new EntityCapability<>(n, typeClass, contextClass));
    }

    public static <T> EntityCapability<T, Void> createVoid(ResourceLocation name, Class<T> typeClass) {
        return create(name, typeClass, void.class);
    }

    public ResourceLocation name() {
        return name;
    }

    public Class<T> typeClass() {
        return typeClass;
    }

    public Class<C> contextClass() {
        return contextClass;
    }

    /** Host hook: provides the capability for entities of this type. */
    @SuppressWarnings("unchecked")
    public <E extends Entity> void registerProvider(EntityType<E> type, BiFunction<? super E, C, T> provider) {
        // Registering again for the same entity type replaces the earlier provider here; NeoForge
        // keeps every provider registered for a type and returns the first non-null result.
        providers.put(type, (entity, context) -> ((BiFunction<Entity, C, T>) provider).apply(entity, context));
    }

    /** The capability of the entity, or null when none is provided. */
    public T getCapability(Entity entity, C context) {
        BiFunction<Entity, C, T> provider = providers.get(entity.getType());
        return provider == null ? null : provider.apply(entity, context);
    }
}
