// Stand-in for the host game's net.minecraft.world.damagesource.DamageTypes: only the members this project calls.
package net.minecraft.world.damagesource;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface DamageTypes {
    ResourceKey<DamageType> IN_FIRE = create("in_fire");
    ResourceKey<DamageType> ON_FIRE = create("on_fire");
    ResourceKey<DamageType> LAVA = create("lava");
    ResourceKey<DamageType> IN_WALL = create("in_wall");
    ResourceKey<DamageType> DROWN = create("drown");
    ResourceKey<DamageType> FALL = create("fall");
    ResourceKey<DamageType> FELL_OUT_OF_WORLD = create("out_of_world");
    ResourceKey<DamageType> GENERIC = create("generic");
    ResourceKey<DamageType> MAGIC = create("magic");
    ResourceKey<DamageType> GENERIC_KILL = create("generic_kill");
    ResourceKey<DamageType> MOB_ATTACK = create("mob_attack");
    ResourceKey<DamageType> PLAYER_ATTACK = create("player_attack");
    ResourceKey<DamageType> EXPLOSION = create("explosion");

    private static ResourceKey<DamageType> create(String name) {
        return ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(name));
    }
}
