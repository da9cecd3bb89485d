// Stand-in for the host game's net.minecraft.client.Minecraft: only the members this project calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import java.util.ArrayDeque;
import java.util.Queue;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.toasts.ToastComponent;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * The client singleton of the stand-in host: it holds the player, level, open screen, options and
 * font, and runs tasks handed to it from other threads when the host calls {@link #tick()}.
 */
public class Minecraft {
    private static Minecraft instance;
    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public final Options options = new Options();
    public final Font font = new Font();
    private final Window window = new Window(960, 540);
    private final ToastComponent toasts = new ToastComponent(this);
    private final TextureManager textureManager = new TextureManager();
    private final SoundManager soundManager = new SoundManager();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final LanguageManager languageManager = new LanguageManager();
    private final GameNarrator narrator = new GameNarrator();
    private final Queue<Runnable> pendingRunnables = new ArrayDeque<>();
    private Thread gameThread;
    private ResourceManager resourceManager;
    private boolean pause;
    private int runningTasks;

    /** Host constructor: the constructing thread becomes the client thread. Only the first one becomes the instance. */
    public Minecraft() {
        gameThread = Thread.currentThread();
        synchronized (Minecraft.class) {
            if (instance == null) instance = this;
        }
    }

    /** The singleton; created on first use (on the calling thread) if the host made none. */
    public static Minecraft getInstance() {
        synchronized (Minecraft.class) {
            if (instance == null) new Minecraft();
            return instance;
        }
    }

    /**
     * Closes the open screen (removed()), then opens the new one: added(), then init(this, width, height),
     * which builds its widgets. null closes the screen.
     */
    public void setScreen(Screen guiScreen) {
        if (guiScreen != null) {
            // NeoForge: ScreenEvent.Opening may cancel the opening or put another screen in its place.
            var opening = net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                    new net.neoforged.neoforge.client.event.ScreenEvent.Opening(screen, guiScreen));
            if (opening.isCanceled()) return;
            guiScreen = opening.getNewScreen();
        }
        Screen old = screen;
        if (old != null) old.removed();
        screen = guiScreen;
        if (guiScreen != null) {
            guiScreen.added();
            guiScreen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    /** Host hook: one client tick; runs queued tasks, then ticks the open screen. */
    public void tick() {
        runAllTasks();
        if (screen != null) screen.tick();
    }

    public boolean isSameThread() { return Thread.currentThread() == gameThread; }

    /** Runs now when called on the client thread outside a task, otherwise queues for the next tick. */
    public void execute(Runnable task) {
        if (isSameThread() && runningTasks == 0) {
            task.run();
            return;
        }
        synchronized (pendingRunnables) {
            pendingRunnables.add(task);
        }
    }

    /** Host hook: runs every queued task on the calling thread. */
    public void runAllTasks() {
        while (true) {
            Runnable task;
            synchronized (pendingRunnables) {
                task = pendingRunnables.poll();
            }
            if (task == null) return;
            runningTasks++;
            try {
                task.run();
            } finally {
                runningTasks--;
            }
        }
    }

    /** Host hook: makes the calling thread the client thread. */
    public void setGameThread(Thread thread) { this.gameThread = thread; }

    public ClientPacketListener getConnection() { return player == null ? null : player.connection; }

    public boolean isPaused() { return pause; }

    /** Host hook: single-player pause state. */
    public void setPaused(boolean pause) { this.pause = pause; }

    public Window getWindow() { return window; }

    public DeltaTracker getTimer() { return DeltaTracker.ONE; }

    public ToastComponent getToasts() { return toasts; }

    public TextureManager getTextureManager() { return textureManager; }

    public SoundManager getSoundManager() { return soundManager; }

    public EntityModelSet getEntityModels() { return entityModels; }

    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() { return blockEntityRenderDispatcher; }

    public ItemRenderer getItemRenderer() { return itemRenderer; }

    public LanguageManager getLanguageManager() { return languageManager; }

    public GameNarrator getNarrator() { return narrator; }

    public ResourceManager getResourceManager() { return resourceManager; }

    /** Host hook: the client's resource manager (assets of the loaded mods). */
    public void setResourceManager(ResourceManager resourceManager) { this.resourceManager = resourceManager; }
}
