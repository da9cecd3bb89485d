/*
 * Orders catalog keys by recipe id, then fingerprint, then ordinal, and returns the ordinals in
 * that order. The work runs either directly through sort or through submit on one shared daemon
 * thread, which does not keep the JVM alive.
 */
package com.lanvera.useless.stretcher.content.catalog;

import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sorts catalog keys by recipe id, fingerprint and ordinal on one named daemon worker and
 * returns the ordinals in sorted order.
 */
final class CatalogSortWork {
  /**
   * With a single thread, submitted sorts run one at a time in submission order.
   */
  private static final ExecutorService WORKER =
      Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "useless-stretcher-catalog-sort");
        thread.setDaemon(true);
        return thread;
      });

  private CatalogSortWork() {}

  record Key(String recipeId, String fingerprint, int ordinal) {}

  static CompletableFuture<int[]> submit(Key[] keys) {
    return CompletableFuture.supplyAsync(() -> sort(keys), WORKER);
  }

  static int[] sort(Key[] keys) {
    // Sorts the caller's array in place. The ordinal tie-break decides the order when id and
    // fingerprint are equal. A null key or null field throws, and through submit that exception
    // fails the future.
    Arrays.sort(
        keys,
        Comparator.comparing(Key::recipeId)
            .thenComparing(Key::fingerprint)
            .thenComparingInt(Key::ordinal));
    int[] result = new int[keys.length];
    for (int i = 0; i < keys.length; i++) {
      result[i] = keys[i].ordinal();
    }
    return result;
  }
}
