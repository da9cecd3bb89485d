/*
 * Implements a weapon item that kills whatever living entity a player hits with it, unless the
 * target is protected or blacklisted. hurtEnemy calls forceKillLivingEntity on the server only.
 * That method filters the target, then forceDie zeroes health, runs death with a player-attack
 * source so loot and death handling happen, and discards the entity. refreshAttackDamage
 * separately keeps a large attack damage modifier on the player while the item is in the main
 * hand.
 */
package com.lanvera.useless.content.items;

import com.lanvera.useless.UselessMod;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * A beef that kills what it hits outright. Players, and the holder's own kind of protected
 * targets, are spared.
 */
public class EndlessBeafItem extends Item {
    /**
     * Fixed id of the damage modifier, so adding it again replaces the earlier one instead of
     * stacking.
     */
    public static final ResourceLocation ATTACK_DAMAGE_ID = ResourceLocation.fromNamespaceAndPath(UselessMod.MODID, "endless_beef_damage");
    /**
     * Added to the base value (ADD_VALUE), e.g. a base of 1 becomes 1000001.
     */
    public static final double ATTACK_DAMAGE = 1.0E6D;

    public EndlessBeafItem(Properties properties) {
        super(properties);
    }

    @Override
    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // Non-player attackers, and the client side, deal ordinary damage only.
        if (attacker instanceof Player player && !player.level().isClientSide) {
            forceKillLivingEntity(stack, target, player);
        }
        return true;
    }

    /** The attacker itself, and players in creative or spectator mode. */
    public static boolean isProtectedTarget(Player player, Entity target) {
        return target == player
                || (target instanceof Player other && (other.isCreative() || other.isSpectator()));
    }

    /** Players are never force-killed. */
    public static boolean isForceKillBlacklisted(Entity target) {
        return target instanceof Player;
    }

    /** True when the target was killed. */
    public static boolean forceKillLivingEntity(ItemStack stack, LivingEntity target, Player player) {
        // Any player target fails here even in survival, since isForceKillBlacklisted rejects
        // every Player before the level check.
        if (target == null || !target.isAlive() || isProtectedTarget(player, target) || isForceKillBlacklisted(target)
                || !(target.level() instanceof ServerLevel level)) {
            return false;
        }
        forceDie(level, target, player.damageSources().playerAttack(player), true);
        return true;
    }

    public static void forceDie(ServerLevel level, LivingEntity target, DamageSource source, boolean dropLoot) {
        // Health goes to 0 first, so the entity counts as dead even when dropLoot is false and die
        // is skipped.
        target.setHealth(0.0F);
        if (dropLoot) {
            target.die(source);
        }
        // Removal always follows, whether or not die ran.
        removeEntityFromServerStorage(level, target);
    }

    public static void removeEntityFromServerStorage(ServerLevel level, Entity entity) {
        // An entity that is already removed is left as it is, so the call can be repeated.
        if (!entity.isRemoved()) {
            entity.discard();
        }
    }

    /** Holding the beef in the main hand sets the attack damage modifier; otherwise it is removed. */
    public static void refreshAttackDamage(Player player) {
        AttributeInstance damage = player.getAttribute(Attributes.ATTACK_DAMAGE);
        if (damage == null) return;
        if (player.getMainHandItem().getItem() instanceof EndlessBeafItem) {
            // Transient, so the modifier is not written with the player's data; the shared id
            // makes each call replace the modifier rather than add another.
            damage.addOrUpdateTransientModifier(new AttributeModifier(ATTACK_DAMAGE_ID, ATTACK_DAMAGE,
                    AttributeModifier.Operation.ADD_VALUE));
        } else {
            damage.removeModifier(ATTACK_DAMAGE_ID);
        }
    }
}
