// Stand-in host: what the game's world loading does with data-pack dimensions. Each mod's
// data/<ns>/dimension/<path>.json becomes a level <ns>:<path>, with its dimension_type json and its
// chunk generator decoded through their codecs (as the game builds LevelStems from the data packs).
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.storage.DerivedLevelData;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraft.world.level.storage.ServerLevelData;

public final class DatapackDimensions {
    private DatapackDimensions() {
    }

    /** Adds a level for every dimension json of the mods on the class path; the overworld must exist. */
    public static void create(MinecraftServer server, LevelStorageSource.LevelStorageAccess storage) {
        try {
            createLevels(server, storage);
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    private static void createLevels(MinecraftServer server, LevelStorageSource.LevelStorageAccess storage) throws IOException {
        ClassLoader loader = DatapackDimensions.class.getClassLoader();
        for (Path root : ModDiscovery.modRoots()) {
            Path data = root.resolve("data");
            if (!Files.isDirectory(data)) continue;
            List<Path> files;
            try (Stream<Path> walk = Files.walk(data)) {
                files = walk.filter(p -> p.toString().endsWith(".json") && data.relativize(p).getNameCount() > 2
                        && data.relativize(p).getName(1).toString().equals("dimension")).sorted().toList();
            }
            for (Path file : files) {
                Path rel = data.relativize(file);
                String path = rel.subpath(2, rel.getNameCount()).toString().replace('\\', '/');
                ResourceLocation id = ResourceLocation.fromNamespaceAndPath(rel.getName(0).toString(), path.substring(0, path.length() - 5));
                JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
                ChunkGenerator generator = ChunkGenerator.CODEC.parse(JsonOps.INSTANCE, json.get("generator"))
                        .getOrThrow(e -> new IllegalStateException("Dimension " + id + ": " + e));
                ResourceLocation typeId = ResourceLocation.parse(json.get("type").getAsString());
                // The dimension type is decoded straight from its class-path json and held by a
                // reference with no registry owner. In the game, a dimension's type is an entry of
                // the dimension_type registry, so here it is never registered and two dimensions
                // naming one type get separate objects.
                DimensionType type = DimensionType.DIRECT_CODEC.parse(JsonOps.INSTANCE, read(loader, "data/" + typeId.getNamespace()
                        + "/dimension_type/" + typeId.getPath() + ".json")).getOrThrow(e -> new IllegalStateException("Dimension type " + typeId + ": " + e));
                Holder<DimensionType> typeHolder = new Holder.Reference<>(null, ResourceKey.create(Registries.DIMENSION_TYPE, typeId), type);
                server.addLevel(new ServerLevel(server, Runnable::run, storage,
                        new DerivedLevelData(server.getWorldData(), (ServerLevelData) server.overworld().getLevelData()),
                        ResourceKey.create(Registries.DIMENSION, id), new LevelStem(typeHolder, generator), null, false, 0L,
                        List.of(), false, null));
            }
        }
    }

    private static JsonElement read(ClassLoader loader, String name) throws IOException {
        try (InputStream in = loader.getResourceAsStream(name)) {
            if (in == null) throw new IOException("Missing " + name);
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
