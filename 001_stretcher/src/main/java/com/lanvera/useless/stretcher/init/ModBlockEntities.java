/*
 * Registers the mod's one block entity type, for the doll display block. BLOCK_ENTITIES takes
 * effect only once it is registered on the mod event bus.
 */
package com.lanvera.useless.stretcher.init;

import com.lanvera.useless.stretcher.UselessStretcherMod;
import com.lanvera.useless.stretcher.content.blockentity.TwoIDollDisplayBlockEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlockEntities {
    private ModBlockEntities() {
    }

    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, UselessStretcherMod.MODID);

    /**
     * The supplier runs during registration and reads ModBlocks.TWO_I_DOLL_DISPLAY, so blocks must
     * already be registered. The type is valid only on that block, and build(null) passes no
     * data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<TwoIDollDisplayBlockEntity>> TWO_I_DOLL_DISPLAY =
            BLOCK_ENTITIES.register("two_i_doll_display", () -> BlockEntityType.Builder
                    .of(TwoIDollDisplayBlockEntity::new, ModBlocks.TWO_I_DOLL_DISPLAY.get()).build(null));
}
