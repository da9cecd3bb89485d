// Stand-in for the host game's net.minecraft.world.entity.ai.attributes.DefaultAttributes.
// NeoForge's EntityAttributeCreationEvent results go in through put (a stand-in hook).
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

public class DefaultAttributes {
    private static final Map<EntityType<? extends LivingEntity>, AttributeSupplier> SUPPLIERS = new HashMap<>();

    public static synchronized AttributeSupplier getSupplier(EntityType<? extends LivingEntity> type) {
        AttributeSupplier supplier = SUPPLIERS.get(type);
        if (supplier != null)
            return supplier;
        // Types with no supplier get player or generic mob attributes here, while the game's
        // lookup gives null for them.
        if (type == EntityType.PLAYER)
            return Player.createAttributes().build();
        return Mob.createMobAttributes().build();
    }

    public static synchronized boolean hasSupplier(EntityType<?> type) {
        return SUPPLIERS.containsKey(type);
    }

    public static synchronized void put(EntityType<? extends LivingEntity> type, AttributeSupplier supplier) {
        SUPPLIERS.put(type, supplier);
    }
}
