// Stand-in for the host game's net.minecraft.world.damagesource.DamageSources: sources by damage-type key.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    /** Stand-in: one shared instance (the game keeps one per registry access). */
    public static final DamageSources INSTANCE = new DamageSources();

    /**
     * Builds a new source on every call, the shortcuts below included; the game resolves the key
     * through its registry and hands out one cached source per shortcut.
     */
    public DamageSource source(ResourceKey<DamageType> key) {
        return new DamageSource(key, null, null);
    }

    public DamageSource source(ResourceKey<DamageType> key, Entity entity) {
        return new DamageSource(key, entity, entity);
    }

    public DamageSource source(ResourceKey<DamageType> key, Entity direct, Entity causing) {
        return new DamageSource(key, direct, causing);
    }

    public DamageSource inWall() {
        return source(DamageTypes.IN_WALL);
    }

    public DamageSource fall() {
        return source(DamageTypes.FALL);
    }

    public DamageSource fellOutOfWorld() {
        return source(DamageTypes.FELL_OUT_OF_WORLD);
    }

    public DamageSource generic() {
        return source(DamageTypes.GENERIC);
    }

    public DamageSource genericKill() {
        return source(DamageTypes.GENERIC_KILL);
    }

    public DamageSource magic() {
        return source(DamageTypes.MAGIC);
    }

    public DamageSource mobAttack(LivingEntity mob) {
        return source(DamageTypes.MOB_ATTACK, mob);
    }

    public DamageSource playerAttack(Player player) {
        return source(DamageTypes.PLAYER_ATTACK, player);
    }
}
