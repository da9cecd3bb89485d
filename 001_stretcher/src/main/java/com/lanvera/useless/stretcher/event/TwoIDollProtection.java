package com.lanvera.useless.stretcher.event;

import com.lanvera.useless.stretcher.content.entity.TwoIDollEntity;

import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;

/**
 * Keeps the doll entity out of combat: it cannot be targeted, attacked,
 * damaged or killed, and spawns that go through finalize-spawn are cancelled.
 */
@EventBusSubscriber(modid = "useless_stretcher")
public final class TwoIDollProtection {
    private TwoIDollProtection() {
    }

    /**
     * Lowest priority clears the target after other handlers have had a chance to set it.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void preventTarget(LivingChangeTargetEvent event) {
        if (event.getNewAboutToBeSetTarget() instanceof TwoIDollEntity) {
            event.setNewAboutToBeSetTarget(null);
        }
    }

    /**
     * Highest priority so the attack is cancelled before other handlers react to it.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void preventPlayerAttack(AttackEntityEvent event) {
        if (event.getTarget() instanceof TwoIDollEntity) {
            event.setCanceled(true);
        }
    }

    /**
     * Every incoming damage source is cancelled, whatever it is.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void preventDamage(LivingIncomingDamageEvent event) {
        if (event.getEntity() instanceof TwoIDollEntity) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void preventDeath(LivingDeathEvent event) {
        // Also cancel death in case it arrives without a cancellable damage event.
        if (event.getEntity() instanceof TwoIDollEntity) {
            event.setCanceled(true);
        }
    }

    /** Cancels doll spawns such as those from spawn eggs. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void preventEggSpawn(FinalizeSpawnEvent event) {
        // Lowest priority makes this the final say on the spawn.
        if (event.getEntity() instanceof TwoIDollEntity) {
            event.setSpawnCancelled(true);
        }
    }
}
