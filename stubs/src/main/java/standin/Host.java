// Stand-in host: what the loader and the game do at start. It constructs the mods, posts the
// registry, setup, payload, config and server-lifecycle events, and runs a server with an
// overworld and one player, plus the stand-in client for that player.
package standin;

import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.mojang.authlib.GameProfile;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.storage.LevelResource;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraft.world.level.storage.PrimaryLevelData;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.event.ModifyDefaultComponentsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class Host {
    /** A constructed mod: its file, its bus and its container. */
    public record LoadedMod(ModDiscovery.ModFile file, IEventBus bus, ModContainer container) {
    }

    public final List<LoadedMod> mods = new ArrayList<>();
    public MinecraftServer server;
    /** What the mods registered for the client's entity renderers and item extensions. */
    public final EntityRenderersEvent.RegisterRenderers renderers = new EntityRenderersEvent.RegisterRenderers();
    public final RegisterClientExtensionsEvent clientExtensions = new RegisterClientExtensionsEvent();
    public ServerPlayer player;
    public final Path gameDir;
    public final PrintStream out;
    public final Loopback loopback = new Loopback(this);
    public final ClientSide client = new ClientSide(this);

    private static Host shared;

    /**
     * The host the tests share: the mods loaded once per test JVM and a server running in a fresh
     * game folder, as the launcher starts them.
     */
    public static synchronized Host shared() {
        if (shared == null) {
            try {
                shared = new Host(java.nio.file.Files.createTempDirectory("standin-test"), System.out);
                shared.loadMods();
                shared.startServer();
            } catch (Exception e) {
                throw new IllegalStateException("The stand-in host did not start", e);
            }
        }
        return shared;
    }

    public Host(Path gameDir, PrintStream out) {
        this.gameDir = gameDir;
        this.out = out;
    }

    /** Finds, constructs and sets up every mod on the class path. */
    public void loadMods() throws Exception {
        ClassLoader loader = Host.class.getClassLoader();
        FMLPaths.loadAbsolutePaths(gameDir);
        for (ModDiscovery.Found found : ModDiscovery.found()) {
            mods.add(new LoadedMod(found.file(), found.bus(), found.container()));
        }
        for (LoadedMod mod : mods) {
            for (ModDiscovery.Subscriber s : mod.file().subscribers()) {
                if (!s.dists().isEmpty() && !s.dists().contains(Dist.CLIENT.name())) continue;
                Class<?> type = Class.forName(s.className(), true, loader);
                (s.bus().equals("MOD") ? mod.bus() : NeoForge.EVENT_BUS).register(type);
            }
            for (String className : mod.file().modClasses()) construct(Class.forName(className, true, loader), mod);
        }
        // The game's own entries and NeoForge's registries exist when their classes initialise.
        for (Class<?> type : List.of(Blocks.class, Items.class, DataComponents.class, SoundEvents.class,
                ParticleTypes.class, MenuType.class, NeoForgeRegistries.class, EntityType.class, Attributes.class, MobEffects.class,
                net.minecraft.world.level.levelgen.structure.BuiltinStructures.class,
                appeng.blockentity.networking.ControllerBlockEntity.class, appeng.crafting.pattern.EncodedPatternItem.class)) {
            Class.forName(type.getName(), true, loader);
        }
        postRegistries();
        postSetup();
    }

    private static void construct(Class<?> type, LoadedMod mod) throws Exception {
        // The first public constructor is taken and always gets Dist.CLIENT, unlike the loader,
        // which passes the side actually running.
        Constructor<?> constructor = type.getConstructors()[0];
        Object[] args = new Object[constructor.getParameterCount()];
        Class<?>[] params = constructor.getParameterTypes();
        for (int i = 0; i < args.length; i++) {
            if (params[i] == IEventBus.class) args[i] = mod.bus();
            else if (params[i] == ModContainer.class) args[i] = mod.container();
            else if (params[i] == Dist.class) args[i] = Dist.CLIENT;
            else throw new IllegalStateException("Unsupported @Mod constructor parameter " + params[i] + " in " + type);
        }
        constructor.newInstance(args);
    }

    /** One RegisterEvent per registry, blocks and items first, on every mod bus. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void postRegistries() {
        List<ResourceKey<?>> first = List.of(Registries.DATA_COMPONENT_TYPE, Registries.SOUND_EVENT, Registries.BLOCK,
                Registries.ITEM);
        List<Map.Entry<ResourceKey<Registry<?>>, Registry<?>>> all = new ArrayList<>((Set) BuiltInRegistries.REGISTRY.entrySet());
        all.sort(Comparator.comparingInt(e -> {
            int i = first.indexOf(e.getKey());
            return i < 0 ? first.size() : i;
        }));
        for (var entry : all) {
            RegisterEvent event = new RegisterEvent((ResourceKey) entry.getKey(), entry.getValue());
            for (LoadedMod mod : mods) mod.bus().post(event);
        }
    }

    /** The mod-bus events after the registries, in the loader's order, each setup's enqueued work after it. */
    private void postSetup() throws IOException {
        EntityAttributeCreationEvent attributes = new EntityAttributeCreationEvent();
        postToMods(attributes);
        attributes.getAttributes().forEach(DefaultAttributes::put);
        postToMods(new ModifyDefaultComponentsEvent());
        FMLCommonSetupEvent common = new FMLCommonSetupEvent();
        postToMods(common);
        common.runEnqueuedWork();
        FMLClientSetupEvent client = new FMLClientSetupEvent();
        postToMods(client);
        client.runEnqueuedWork();
        postToMods(new RegisterPayloadHandlersEvent());
        RegisterKeyMappingsEvent keys = new RegisterKeyMappingsEvent();
        postToMods(keys);
        EntityRenderersEvent.RegisterLayerDefinitions layers = new EntityRenderersEvent.RegisterLayerDefinitions();
        postToMods(layers);
        postToMods(renderers);
        postToMods(clientExtensions);
        postToMods(new net.neoforged.neoforge.client.event.RegisterDimensionSpecialEffectsEvent(net.minecraft.client.renderer.DimensionSpecialEffects.EFFECTS));
        RegisterClientReloadListenersEvent reloads = new RegisterClientReloadListenersEvent();
        postToMods(reloads);
        // The client's first resource load: the mods' assets, then every registered reload listener.
        net.minecraft.server.packs.resources.ResourceManager assets = new net.minecraft.server.packs.resources.MultiPackResourceManager(
                net.minecraft.server.packs.PackType.CLIENT_RESOURCES, ModDiscovery.modRoots().stream()
                .map(root -> new net.minecraft.server.packs.resources.MultiPackResourceManager.Pack(root.toString(), root)).toList());
        net.minecraft.client.Minecraft.getInstance().setResourceManager(assets);
        // The language: every namespace's lang/en_us.json.
        List<java.io.InputStream> langs = new ArrayList<>();
        for (String namespace : assets.getNamespaces()) {
            for (var resource : assets.getResourceStack(ResourceLocation.fromNamespaceAndPath(namespace, "lang/en_us.json"))) langs.add(resource.open());
        }
        net.minecraft.locale.Language.inject(net.minecraft.locale.Language.fromMap(net.minecraft.locale.Language.loadAll(langs)));
        // Each listener runs to completion on this thread, one after another, behind a barrier
        // that never waits. The game runs them in parallel on worker threads and waits at the
        // barrier between their preparing and applying stages.
        for (var listener : reloads.getListeners()) listener.reload(java.util.concurrent.CompletableFuture::completedFuture, assets,
                net.minecraft.util.profiling.ProfilerFiller.EMPTY, net.minecraft.util.profiling.ProfilerFiller.EMPTY, Runnable::run, Runnable::run).join();
        RegisterMenuScreensEvent menus = new RegisterMenuScreensEvent();
        postToMods(menus);
        this.client.register(keys, layers, menus);
        for (LoadedMod mod : mods) {
            for (ModConfig config : mod.container().getConfigs()) {
                if (config.getType() == ModConfig.Type.SERVER) continue;
                ((ModConfigSpec) config.getSpec()).setLoaded(true); // common and client configs load with the mods
                mod.bus().post(new ModConfigEvent.Loading(config));
            }
        }
    }

    /** Starts a server with an overworld, posts the server-lifecycle events and logs one player in. */
    public void startServer() {
        LevelStorageSource.LevelStorageAccess storage = new LevelStorageSource(gameDir.resolve("saves")).createAccess("world");
        server = new MinecraftServer(gameDir, storage);
        server.bindServerThread();
        Path levelDat = storage.getLevelPath(LevelResource.LEVEL_DATA_FILE);
        PrimaryLevelData data;
        try {
            data = Files.exists(levelDat) ? PrimaryLevelData.load(NbtIo.readCompressed(levelDat, NbtAccounter.unlimitedHeap()))
                    : new PrimaryLevelData("world", GameType.SURVIVAL);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.setWorldData(data);
        RegistryAccess.Frozen registries = RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY);
        server.setRegistryAccess(registries);
        server.setRecipeManager(RecipeData.load(new RecipeManager(registries)));
        try {
            // The server's data packs: each mod's resources root.
            server.setResourceManager(new net.minecraft.server.packs.resources.MultiPackResourceManager(
                    net.minecraft.server.packs.PackType.SERVER_DATA, ModDiscovery.modRoots().stream()
                    .map(root -> new net.minecraft.server.packs.resources.MultiPackResourceManager.Pack(root.toString(), root)).toList()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.setLevelCreator(s -> {
            s.addLevel(new ServerLevel(s, Runnable::run, storage, data, Level.OVERWORLD,
                new LevelStem(Holder.direct(DimensionType.DEFAULT_OVERWORLD), new FlatGenerator()), null, false, 0L,
                List.of(), true, null));
            DatapackDimensions.create(s, storage);
        });
        ServerLifecycleHooks.handleServerAboutToStart(server);
        server.loadLevel();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        for (LoadedMod mod : mods) {
            for (ModConfig config : mod.container().getConfigs()) {
                if (config.getType() != ModConfig.Type.SERVER) continue;
                loadServerConfig(config, storage.getLevelPath(LevelResource.ROOT).resolve("serverconfig"));
                mod.bus().post(new ModConfigEvent.Loading(config));
            }
        }
        ServerLifecycleHooks.handleServerStarting(server);
        ServerLifecycleHooks.handleServerStarted(server);
        login();
    }

    /**
     * The player joins, as an operator: its saved file is read (then PlayerEvent.LoadFromFile), the stand-in
     * client logs in over the loopback, then PlayerLoggedInEvent.
     */
    public void login() {
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("Player".getBytes(StandardCharsets.UTF_8)), "Player");
        Path file = playerFile(profile.getId());
        CompoundTag saved = null;
        try {
            if (Files.exists(file)) saved = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ServerLevel level = saved == null ? null
                : server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(saved.getString("Dimension"))));
        player = new ServerPlayer(server, level == null ? server.overworld() : level, profile, ClientInformation.createDefault());
        new ServerGamePacketListenerImpl(server, player);
        // A player with no saved file starts at 0.5, 64, 0.5, one block above the flat surface,
        // rather than at the world's spawn point as in the game.
        if (saved == null) player.setPos(0.5, FlatGenerator.SURFACE + 1, 0.5);
        else player.load(saved);
        NeoForge.EVENT_BUS.post(new PlayerEvent.LoadFromFile(player, file.getParent().toFile(), player.getStringUUID()));
        server.getPlayerList().op(profile);
        server.getPlayerList().addPlayer(player);
        player.serverLevel().addNewPlayer(player);
        player.serverLevel().getChunkSource().tick(() -> true, false);
        loopback.connect(player);
        client.login(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** The player leaves: PlayerLoggedOutEvent, its file is written, the client and the player go. */
    public void logout() {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        Path file = playerFile(player.getUUID());
        try {
            Files.createDirectories(file.getParent());
            NbtIo.writeCompressed(player.saveWithoutId(new CompoundTag()), file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        client.logout();
        server.getPlayerList().remove(player);
        player.serverLevel().removePlayerImmediately(player, Entity.RemovalReason.UNLOADED_WITH_PLAYER);
    }

    private Path playerFile(UUID id) {
        return server.getWorldPath(LevelResource.PLAYER_DATA_DIR).resolve(id + ".dat");
    }

    /**
     * As NeoForge does: a world without its server config takes a copy from defaultconfigs/, then
     * the file's "key = value" lines (under [section] headers) set the spec's values.
     */
    private void loadServerConfig(ModConfig config, Path folder) {
        ModConfigSpec spec = (ModConfigSpec) config.getSpec();
        Path file = folder.resolve(config.getFileName());
        spec.setFile(file);
        Path defaults = gameDir.resolve("defaultconfigs").resolve(config.getFileName());
        try {
            if (!Files.exists(file) && Files.exists(defaults)) {
                Files.createDirectories(folder);
                Files.copy(defaults, file);
            }
            List<String> section = List.of();
            // Only single-line key = value pairs are read, with section headers split on dots into
            // the value's path. Arrays, multi-line values and trailing comments are not parsed,
            // and nothing is checked against the spec's ranges, unlike NeoForge's TOML reading and
            // correction.
            for (String line : Files.exists(file) ? Files.readAllLines(file) : List.<String>of()) {
                line = line.strip();
                if (line.startsWith("[")) {
                    section = List.of(line.substring(1, line.length() - 1).split("\\."));
                } else if (line.contains("=") && !line.startsWith("#")) {
                    List<String> path = new ArrayList<>(section);
                    path.add(line.substring(0, line.indexOf('=')).strip());
                    String value = line.substring(line.indexOf('=') + 1).strip();
                    setConfigValue(spec.getValues().get(path), value);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Could not load " + file, e);
        }
        spec.setLoaded(true);
        watched.put(config, text(file));
    }

    /** The text of each loaded server config file, as the file watcher last saw it. */
    private final Map<ModConfig, String> watched = new java.util.HashMap<>();

    private static String text(Path file) {
        try {
            return Files.exists(file) ? Files.readString(file) : "";
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** As NeoForge's config file watcher: a server config file that changed is read again, then ModConfigEvent.Reloading. */
    public void watchConfigs() {
        // Nothing calls this on its own: unlike NeoForge's watcher thread, a changed file is
        // noticed only when this method is called. It compares against the text saved by the last
        // load, so rewriting a file with identical text fires no event.
        if (server == null || server.isStopped()) return;
        Path folder = server.getWorldPath(LevelResource.ROOT).resolve("serverconfig");
        for (LoadedMod mod : mods) {
            for (ModConfig config : mod.container().getConfigs()) {
                if (!watched.containsKey(config) || watched.get(config).equals(text(folder.resolve(config.getFileName())))) continue;
                loadServerConfig(config, folder);
                mod.bus().post(new ModConfigEvent.Reloading(config));
            }
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void setConfigValue(ModConfigSpec.ConfigValue value, String text) {
        // A key that the spec doesn't define is skipped without notice. A value is converted to
        // the type of the spec's default, and any other type is taken as the text with its
        // surrounding quotes removed.
        if (value == null) return;
        Object old = value.getDefault();
        value.set(old instanceof Boolean ? Boolean.valueOf(text) : old instanceof Integer ? Integer.valueOf(text)
                : old instanceof Long ? Long.valueOf(text) : old instanceof Double ? Double.valueOf(text)
                : text.replaceAll("^\"|\"$", ""));
    }

    /** Logs the player out, posts the stop events and saves the levels. */
    public void stopServer() {
        logout();
        ServerLifecycleHooks.handleServerStopping(server);
        for (ServerLevel level : server.getAllLevels()) level.save(null, true, false);
        try {
            NbtIo.writeCompressed(((PrimaryLevelData) server.getWorldData()).save(), server.getWorldPath(LevelResource.LEVEL_DATA_FILE));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.stopServer();
        ServerLifecycleHooks.handleServerStopped(server);
        for (LoadedMod mod : mods) {
            for (ModConfig config : mod.container().getConfigs()) {
                if (config.getType() == ModConfig.Type.SERVER) ((ModConfigSpec) config.getSpec()).setLoaded(false);
            }
        }
    }

    public void postToMods(Event event) {
        for (LoadedMod mod : mods) mod.bus().post(event);
    }

    /** Prints the loaded mods and every registry entry in their namespaces. */
    public void printRegistries() {
        for (LoadedMod mod : mods) {
            out.println("Loaded mod " + mod.file().modId() + " " + mod.file().version());
        }
        List<String> ids = mods.stream().map(m -> m.file().modId()).toList();
        for (var entry : BuiltInRegistries.REGISTRY.entrySet()) {
            entry.getValue().keySet().stream()
                    .filter(key -> ids.contains(key.getNamespace()))
                    .sorted(Comparator.comparing(Object::toString))
                    .forEach(key -> out.println("  " + entry.getKey().location() + " " + key));
        }
        ModList.get();
    }
}
