/*
 * Registers four entity types: the doll as a CREATURE, and the leaf reward, time flow and
 * acceleration marker as MISC types. It also supplies the doll's attributes. WondrousStaffItem
 * creates the acceleration type when the staff is used on a block entity. ENTITIES has to be
 * registered on the mod event bus, and registerAttributes has to be hooked to the attribute
 * creation event, for these holders to work.
 */
package com.lanvera.useless.stretcher.init;

import com.lanvera.useless.stretcher.UselessStretcherMod;
import com.lanvera.useless.stretcher.content.entity.StaffLeafRewardEntity;
import com.lanvera.useless.stretcher.content.entity.TimeFlowEntity;
import com.lanvera.useless.stretcher.content.entity.TwoIDollEntity;
import com.lanvera.useless.stretcher.content.entity.WondrousStaffAccelerationEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModEntities {
    private ModEntities() {
    }

    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(Registries.ENTITY_TYPE, UselessStretcherMod.MODID);

    /**
     * The doll's box is 0.5 wide by 0.9 tall. The string passed to build is the full id, the mod
     * id plus the registered path.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<TwoIDollEntity>> TWO_I_DOLL = ENTITIES.register("two_i_doll",
            () -> EntityType.Builder.of(TwoIDollEntity::new, MobCategory.CREATURE).sized(0.5F, 0.9F)
                    .build(UselessStretcherMod.MODID + ":two_i_doll"));
    /**
     * The explicit type witness lets the constructor reference infer the entity class. Each MISC
     * type here uses a 0.5 by 0.5 box.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<StaffLeafRewardEntity>> STAFF_LEAF_REWARD =
            ENTITIES.register("staff_leaf_reward", () -> EntityType.Builder
                    .<StaffLeafRewardEntity>of(StaffLeafRewardEntity::new, MobCategory.MISC).sized(0.5F, 0.5F)
                    .build(UselessStretcherMod.MODID + ":staff_leaf_reward"));
    public static final DeferredHolder<EntityType<?>, EntityType<TimeFlowEntity>> TIME_FLOW = ENTITIES.register("time_flow",
            () -> EntityType.Builder.<TimeFlowEntity>of(TimeFlowEntity::new, MobCategory.MISC).sized(0.5F, 0.5F)
                    .build(UselessStretcherMod.MODID + ":time_flow"));
    /**
     * WondrousStaffItem places this marker at the clicked block's centre, after checking that
     * block's box for an existing one.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<WondrousStaffAccelerationEntity>> WONDROUS_STAFF_ACCELERATION =
            ENTITIES.register("wondrous_staff_acceleration", () -> EntityType.Builder
                    .<WondrousStaffAccelerationEntity>of(WondrousStaffAccelerationEntity::new, MobCategory.MISC).sized(0.5F, 0.5F)
                    .build(UselessStretcherMod.MODID + ":wondrous_staff_acceleration"));

    /**
     * The doll is a living entity type, and living types need an attribute map registered through
     * this event, or spawning them fails.
     */
    public static void registerAttributes(EntityAttributeCreationEvent event) {
        event.put(TWO_I_DOLL.get(), TwoIDollEntity.createAttributes().build());
    }
}
