/*
 * Holds the dimension's level key and registers TwoIStarfieldChunkGenerator's codec as a chunk
 * generator type in the useless_stretcher namespace.
 */
package com.lanvera.useless.stretcher.dimension.world;

import com.mojang.serialization.MapCodec;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class TwoIStarfieldDimensions {
    public static final ResourceKey<Level> KEY = ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath("useless_stretcher", "two_i_starfield"));

    private static final DeferredRegister<MapCodec<? extends ChunkGenerator>> CHUNK_GENERATORS =
            DeferredRegister.create(Registries.CHUNK_GENERATOR, "useless_stretcher");

    /**
     * Registered under the id two_i_starfield_gen. The supplier returns the same static CODEC that
     * the generator's codec() returns.
     */
    public static final Supplier<MapCodec<? extends ChunkGenerator>> GENERATOR = CHUNK_GENERATORS.register("two_i_starfield_gen", () -> TwoIStarfieldChunkGenerator.CODEC);

    private TwoIStarfieldDimensions() {
    }

    /**
     * Attaches the deferred register to the mod event bus, and the generator entry is added only
     * once this has been called.
     */
    public static void init(IEventBus modEventBus) {
        CHUNK_GENERATORS.register(modEventBus);
    }
}
