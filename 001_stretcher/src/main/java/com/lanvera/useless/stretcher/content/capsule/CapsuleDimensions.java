/*
 * Registers a void chunk generator type and, during server setup, gives every non-capsule level a
 * mirror level whose key comes from targetFor. For each source, bootstrap reuses a loaded mirror
 * or builds one from the source's biome source, build limits, sea level, dimension type and seed.
 * Either way, a capsule void generator is bound to its source.
 */
package com.lanvera.useless.stretcher.content.capsule;

import com.mojang.logging.LogUtils;
import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.progress.ChunkProgressListener;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.storage.DerivedLevelData;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraft.world.level.storage.ServerLevelData;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class CapsuleDimensions {
    /**
     * Deferred register for the mod's chunk generator codecs; entries must be added before init
     * hands it to the bus.
     */
    private static final DeferredRegister<MapCodec<? extends ChunkGenerator>> GENERATORS = DeferredRegister.create(
            Registries.CHUNK_GENERATOR, "useless_stretcher");

    static {
        GENERATORS.register("capsule_void", () -> CapsuleVoidChunkGenerator.CODEC);
    }

    private CapsuleDimensions() {
    }

    public static void init(IEventBus bus) {
        // Call once during mod construction, so the static registration above is applied when the
        // registry event fires.
        GENERATORS.register(bus);
    }

    public static boolean isCapsule(ResourceLocation id) {
        // Every id produced by targetFor passes this test, so mirrors are never picked as sources
        // and get no mirrors of their own.
        return id.getNamespace().equals("useless_stretcher") && id.getPath().startsWith("capsule_");
    }

    public static String targetFor(ResourceLocation source) {
        // The three vanilla levels are listed explicitly, but each gives the same string as the
        // general rule below.
        if (source.equals(Level.OVERWORLD.location())) return "useless_stretcher:capsule_mirror/minecraft/overworld";
        if (source.equals(Level.NETHER.location())) return "useless_stretcher:capsule_mirror/minecraft/the_nether";
        if (source.equals(Level.END.location())) return "useless_stretcher:capsule_mirror/minecraft/the_end";
        // Example: a source "foo:bar" maps to "useless_stretcher:capsule_mirror/foo/bar".
        return "useless_stretcher:capsule_mirror/" + source.getNamespace() + "/" + source.getPath();
    }

    // Creates a void mirror level for every non-capsule level that does not have one yet.
    public static void bootstrap(MinecraftServer server, Executor executor, LevelStorageSource.LevelStorageAccess storage,
                                 ChunkProgressListener progress) {
        // Sources are collected first so the level map is not changed while it is being iterated.
        List<ServerLevel> sources = new ArrayList<>();
        server.getAllLevels().forEach(level -> {
            if (!isCapsule(level.dimension().location())) sources.add(level);
        });
        for (ServerLevel source : sources) {
            ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION,
                    ResourceLocation.parse(targetFor(source.dimension().location())));
            ServerLevel level = server.getLevel(key);
            // Null means no mirror exists yet, so one is created using the source's biome source,
            // build height, sea level, dimension type and seed.
            if (level == null) {
                CapsuleVoidChunkGenerator vanillaGenerator = new CapsuleVoidChunkGenerator(
                        source.getChunkSource().getGenerator().getBiomeSource(),
                        source.getMinBuildHeight(), source.getHeight(), source.getSeaLevel());
                vanillaGenerator.bindSource(source);
                level = new ServerLevel(server, executor, storage,
                        new DerivedLevelData(server.getWorldData(), (ServerLevelData) source.getLevelData()),
                        key,
                        new LevelStem(source.dimensionTypeRegistration(), vanillaGenerator),
                        progress,
                        server.getWorldData().isDebugWorld(),
                        BiomeManager.obfuscateSeed(source.getSeed()),
                        List.of(),
                        false,
                        server.overworld().getRandomSequences());
                // The new level is added to the map and the worlds marked dirty so the server
                // picks it up; the Load event then announces it to listeners.
                server.forgeGetWorldMap().put(key, level);
                server.markWorldsDirty();
                NeoForge.EVENT_BUS.post(new LevelEvent.Load(level));
            }
            // A mirror that already existed is bound too, as long as its generator is the capsule
            // void type.
            if (level.getChunkSource().getGenerator() instanceof CapsuleVoidChunkGenerator generator) {
                generator.bindSource(source);
            }
            LogUtils.getLogger().info("CAPSULE ENVIRONMENT {} <- {} type={} minY={} height={}",
                    key.location(), source.dimension().location(), source.dimensionTypeRegistration().unwrapKey().orElse(null),
                    level.getMinBuildHeight(), level.getHeight());
        }
    }
}
