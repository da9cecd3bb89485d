// Stand-in host: the game's recipe loading and recipe sync. Each mod's data/<ns>/recipe/<path>.json
// becomes the recipe <ns>:<path>, decoded by the codec of the serializer its "type" names (types with
// no registered serializer are skipped, as the game skips recipes it cannot read). The client gets the
// server's recipes as the game sends them: each through its serializer's stream codec into the
// connection's own recipe manager, then RecipesUpdatedEvent; tags arrive before it (configuration phase) as TagsUpdatedEvent.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import io.netty.buffer.Unpooled;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.neoforged.neoforge.client.event.RecipesUpdatedEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.TagsUpdatedEvent;

public final class RecipeData {
    private RecipeData() {
    }

    /** Fills the manager with the recipes of the mods' data folders and returns it. */
    public static RecipeManager load(RecipeManager manager) {
        List<RecipeHolder<?>> recipes = new ArrayList<>();
        try {
            for (Path root : ModDiscovery.modRoots()) {
                Path data = root.resolve("data");
                if (!Files.isDirectory(data)) continue;
                try (Stream<Path> walk = Files.walk(data)) {
                    for (Path p : walk.filter(p -> p.toString().endsWith(".json") && data.relativize(p).getNameCount() > 2
                            && data.relativize(p).getName(1).toString().equals("recipe")).sorted().toList()) {
                        Path rel = data.relativize(p);
                        String path = rel.subpath(2, rel.getNameCount()).toString().replace('\\', '/');
                        RecipeHolder<?> holder = read(ResourceLocation.fromNamespaceAndPath(rel.getName(0).toString(),
                                path.substring(0, path.length() - 5)), JsonParser.parseString(Files.readString(p)));
                        if (holder != null) recipes.add(holder);
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        manager.replaceRecipes(recipes);
        return manager;
    }

    private static RecipeHolder<?> read(ResourceLocation id, JsonElement json) {
        ResourceLocation type = ResourceLocation.tryParse(json.getAsJsonObject().get("type").getAsString());
        RecipeSerializer<?> serializer = type == null ? null : BuiltInRegistries.RECIPE_SERIALIZER.get(type);
        if (serializer == null) return null;
        Recipe<?> recipe = serializer.codec().codec().parse(JsonOps.INSTANCE, json)
                .getOrThrow(message -> new IllegalStateException("Recipe " + id + ": " + message));
        return new RecipeHolder<>(id, recipe);
    }

    /** The tag packet of the configuration phase reached the client. */
    public static void tagsToClient(RegistryAccess registries) {
        NeoForge.EVENT_BUS.post(new TagsUpdatedEvent(registries, true, true));
    }

    /** The recipe packet reached the client: the server's recipes through their stream codecs. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void recipesToClient(MinecraftServer server, ClientPacketListener connection) {
        List<RecipeHolder<?>> received = new ArrayList<>();
        for (RecipeHolder<?> holder : server.getRecipeManager().getRecipes()) {
            RecipeSerializer serializer = holder.value().getSerializer();
            // A recipe class the stand-in gives no serializer (vanilla crafting) is handed over as it is.
            if (serializer == null) {
                received.add(holder);
                continue;
            }
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), server.registryAccess());
            serializer.streamCodec().encode(buf, holder.value());
            received.add(new RecipeHolder<>(holder.id(), (Recipe<?>) serializer.streamCodec().decode(buf)));
        }
        connection.getRecipeManager().replaceRecipes(received);
        NeoForge.EVENT_BUS.post(new RecipesUpdatedEvent(connection.getRecipeManager()));
    }
}
