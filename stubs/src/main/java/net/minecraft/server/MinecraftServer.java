// Stand-in for the host game's net.minecraft.server.MinecraftServer: holds the levels, players, commands and task queue.
// The stand-in launcher drives it through the public hooks (loadLevel, tickServer, runAllTasks, the setters).
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import com.mojang.logging.LogUtils;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.progress.ChunkProgressListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraft.world.level.storage.WorldData;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import org.slf4j.Logger;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;

public class MinecraftServer implements CommandSource, Executor {
    private static final Logger LOGGER = LogUtils.getLogger();

    protected final LevelStorageSource.LevelStorageAccess storageSource;
    private final Executor executor = Runnable::run;
    private final Path serverDirectory;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final GameProfileCache profileCache = new GameProfileCache();
    private final Commands commands = new Commands();
    private final Queue<Runnable> pendingTasks = new ConcurrentLinkedQueue<>();
    private final List<Component> consoleMessages = Collections.synchronizedList(new ArrayList<>());
    private Thread serverThread = Thread.currentThread();
    private volatile boolean running = true;
    private volatile boolean stopped;
    private int tickCount;

    // Host hooks: set by the stand-in launcher.
    private WorldData worldData;
    private RegistryAccess.Frozen registryAccess;
    private ResourceManager resourceManager;
    private RecipeManager recipeManager;
    private ChunkProgressListener progressListener;
    private Consumer<MinecraftServer> levelCreator = server -> {};

    public MinecraftServer(Path serverDirectory, LevelStorageSource.LevelStorageAccess storageSource) {
        this.serverDirectory = serverDirectory;
        this.storageSource = storageSource;
    }

    /** A server in ./run with its world in ./run/saves/world. */
    public MinecraftServer() {
        this(Path.of("run"), new LevelStorageSource(Path.of("run", "saves")).createAccess("world"));
    }

    public void setWorldData(WorldData worldData) { this.worldData = worldData; }

    public void setRegistryAccess(RegistryAccess.Frozen registryAccess) { this.registryAccess = registryAccess; }

    public void setResourceManager(ResourceManager resourceManager) { this.resourceManager = resourceManager; }

    public void setRecipeManager(RecipeManager recipeManager) { this.recipeManager = recipeManager; }

    public void setProgressListener(ChunkProgressListener progressListener) { this.progressListener = progressListener; }

    /** What createLevels does: build the levels and add them with addLevel. */
    public void setLevelCreator(Consumer<MinecraftServer> levelCreator) { this.levelCreator = levelCreator; }

    /** Host hook: makes the calling thread the server thread. */
    public void bindServerThread() { this.serverThread = Thread.currentThread(); }

    /** Host hook: starts the levels (runs createLevels, which the capsule mixin extends). */
    public void loadLevel() { createLevels(progressListener); }

    protected void createLevels(ChunkProgressListener listener) { levelCreator.accept(this); }

    /** Host hook: adds (or replaces) a level under its dimension key. */
    public void addLevel(ServerLevel level) { levels.put(level.dimension(), level); }

    public Map<ResourceKey<Level>, ServerLevel> forgeGetWorldMap() { return levels; }

    public void markWorldsDirty() {}

    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }

    /**
     * This returns a snapshot copy, unlike the game, which returns the live values view, so levels
     * added during iteration are not seen.
     */
    public Iterable<ServerLevel> getAllLevels() { return List.copyOf(levels.values()); }

    public Set<ResourceKey<Level>> levelKeys() { return levels.keySet(); }

    public PlayerList getPlayerList() { return playerList; }

    public int getPlayerCount() { return playerList.getPlayerCount(); }

    public GameProfileCache getProfileCache() { return profileCache; }

    public Commands getCommands() { return commands; }

    public WorldData getWorldData() { return worldData; }

    public RegistryAccess.Frozen registryAccess() { return registryAccess; }

    public ResourceManager getResourceManager() { return resourceManager; }

    public RecipeManager getRecipeManager() { return recipeManager; }

    public Path getServerDirectory() { return serverDirectory; }

    public Path getWorldPath(LevelResource resource) { return storageSource.getLevelPath(resource); }

    public int getTickCount() { return tickCount; }

    public Thread getRunningThread() { return serverThread; }

    public boolean isSameThread() { return Thread.currentThread() == serverThread; }

    public boolean isRunning() { return running; }

    public boolean isStopped() { return stopped; }

    /**
     * waitForShutdown is ignored here; the game's halt also joins the server thread when it is
     * true.
     */
    public void halt(boolean waitForShutdown) { running = false; }

    /** Host hook: marks the server stopped (the launcher saves and posts the stop events). */
    public void stopServer() {
        running = false;
        stopped = true;
    }

    /** One server tick between ServerTickEvent.Pre and Post: the tick count goes up and the levels and player connections tick. */
    public void tickServer(BooleanSupplier hasTimeLeft) {
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.tick.ServerTickEvent.Pre(hasTimeLeft, this));
        // No autosave runs in this tick, unlike the game, which saves the levels on a fixed
        // interval.
        tickCount++;
        tickChildren(hasTimeLeft);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.tick.ServerTickEvent.Post(hasTimeLeft, this));
    }

    public void tickChildren(BooleanSupplier hasTimeLeft) {
        for (ServerLevel level : getAllLevels()) {
            net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.tick.LevelTickEvent.Pre(hasTimeLeft, level));
            level.tick(hasTimeLeft);
            net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.tick.LevelTickEvent.Post(hasTimeLeft, level));
        }
        for (ServerPlayer player : List.copyOf(playerList.getPlayers())) {
            if (player.connection != null) player.connection.tick();
        }
    }

    /** Runs the task now on the server thread, otherwise queues it for runAllTasks. */
    public void execute(Runnable task) {
        // On a stopped server this stub queues the task, while the game runs it at once on the
        // calling thread.
        if (isSameThread() && !stopped) task.run();
        else pendingTasks.add(task);
    }

    public void executeIfPossible(Runnable task) {
        // A stopped server drops the task silently here; the game throws
        // RejectedExecutionException.
        if (!stopped) execute(task);
    }

    /** Queues the task even on the server thread. */
    public void tell(Runnable task) { pendingTasks.add(task); }

    public CompletableFuture<Void> submit(Runnable task) {
        return submit(() -> {
            task.run();
            return null;
        });
    }

    public <V> CompletableFuture<V> submit(Supplier<V> task) {
        if (isSameThread()) return CompletableFuture.completedFuture(task.get());
        CompletableFuture<V> future = new CompletableFuture<>();
        pendingTasks.add(() -> {
            try {
                future.complete(task.get());
            } catch (Throwable t) {
                future.completeExceptionally(t);
            }
        });
        return future;
    }

    public boolean pollTask() {
        Runnable task = pendingTasks.poll();
        if (task == null) return false;
        try {
            task.run();
        } catch (Exception e) {
            LOGGER.error("Error executing task on Server", e);
        }
        return true;
    }

    /** Host hook: drains the queued tasks (tasks queued meanwhile run too). */
    public void runAllTasks() {
        while (pollTask()) {
        }
    }

    public int getPendingTasksCount() { return pendingTasks.size(); }

    public CommandSourceStack createCommandSourceStack() {
        ServerLevel overworld = overworld();
        // The source always sits at the origin, unlike the game, which places it at the
        // overworld's shared spawn when there is an overworld.
        return new CommandSourceStack(this, Vec3.ZERO, Vec2.ZERO, overworld, 4, "Server", Component.literal("Server"), this, null);
    }

    /**
     * Every op gets the operator level here; the game first uses the level stored in that op's
     * entry in the ops list.
     */
    public int getProfilePermissions(GameProfile profile) { return playerList.isOp(profile) ? getOperatorUserPermissionLevel() : 0; }

    public int getOperatorUserPermissionLevel() { return 4; }

    public int getFunctionCompilationLevel() { return 2; }

    public boolean isDedicatedServer() { return false; }

    /** The server console: messages are logged and kept in getConsoleMessages. */
    public void sendSystemMessage(Component message) {
        // Keeping the message is extra in this stub; the game's server only logs it.
        consoleMessages.add(message);
        LOGGER.info(message.getString());
    }

    public List<Component> getConsoleMessages() { return consoleMessages; }

    public boolean acceptsSuccess() { return true; }

    public boolean acceptsFailure() { return true; }

    public boolean shouldInformAdmins() { return true; }
}
