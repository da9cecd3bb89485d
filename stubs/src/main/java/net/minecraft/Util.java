// Stand-in for the host game's net.minecraft.Util: small shared helpers (clock, ids, executors).
package net.minecraft;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;

public class Util {
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "Worker-Main");
        thread.setDaemon(true);
        return thread;
    });

    public static long getMillis() { return getNanos() / 1_000_000L; }
    public static long getNanos() { return System.nanoTime(); }
    public static long getEpochMillis() { return System.currentTimeMillis(); }
    public static String makeDescriptionId(String type, ResourceLocation id) {
        return id == null ? type + ".unregistered_sadface" : type + "." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }
    /**
     * Both this and ioPool return the same cached pool of daemon threads here, while the game
     * keeps a separate pool for IO work.
     */
    public static ExecutorService backgroundExecutor() { return BACKGROUND; }
    public static ExecutorService ioPool() { return BACKGROUND; }
    public static <T> T make(T object, Consumer<? super T> initializer) { initializer.accept(object); return object; }
    public static <T> T make(Supplier<T> supplier) { return supplier.get(); }
    public static <T> CompletableFuture<T> supplyAsync(Supplier<T> supplier, Executor executor) { return CompletableFuture.supplyAsync(supplier, executor); }
}
