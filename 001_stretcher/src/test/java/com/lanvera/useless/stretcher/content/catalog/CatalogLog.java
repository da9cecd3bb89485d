package com.lanvera.useless.stretcher.content.catalog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

/** What the catalog code logs while a task runs (the slf4j simple binding writes to System.err). */
public final class CatalogLog {
    private CatalogLog() {
    }

    public static String capture(Runnable task) {
        PrintStream old = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setErr(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            task.run();
        } finally {
            System.setErr(old);
        }
        String text = out.toString(StandardCharsets.UTF_8);
        old.print(text);
        return text;
    }

    /**
     * Runs the host's ticks until done holds (or 10 s pass); the catalog's sort runs on its own worker thread,
     * so the loop gives it time between ticks.
     */
    public static void tickUntil(java.util.function.BooleanSupplier done, Runnable tick) {
        long end = System.nanoTime() + 10_000_000_000L;
        while (!done.getAsBoolean() && System.nanoTime() < end) {
            tick.run();
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    public static int count(String log, String text) {
        return log.split(java.util.regex.Pattern.quote(text), -1).length - 1;
    }
}
