/*
 * Starts the game's launcher in a separate JVM over a temporary folder holding a revision-A
 * gravity data file. It expects the launcher to exit with a non-zero code and print the refusal
 * message, with no console prompt shown, and the file must still exist.
 */
package com.lanvera.useless.stretcher.content.capsule;

import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A world folder holding the revision-A gravity file does not start, and the file is kept. */
class CapsuleGravityRevisionATest {
    @Test
    void revisionAWorldRefusesToStart(@TempDir Path game) throws Exception {
        // This is the world data path where the launcher looks for the revision-A file.
        Path legacy = game.resolve("saves/world/data/useless_stretcher_capsule_gravity.dat");
        Files.createDirectories(legacy.getParent());
        // Three bytes of content; the test expects the start to be refused while this file is
        // present.
        Files.write(legacy, new byte[] {1, 2, 3});
        // The launcher in its own JVM, as the game is started, so the shared host stays untouched.
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-Xshare:off",
                "-Djava.system.class.loader=standin.mixin.TransformingClassLoader", "-cp", System.getProperty("java.class.path"),
                "standin.Launcher", game.toString()).redirectErrorStream(true).start();
        // Closing stdin ends any console input, so the child cannot wait for input.
        process.getOutputStream().close();
        // Reads until the child closes its output, before waiting on it, so a full pipe cannot
        // stall the child.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        assertNotEquals(0, process.exitValue(), output);
        assertTrue(output.contains("Private capsule gravity revision A data detected: " + legacy
                + "; revision B requires a verified migration before this world may tick. Original file retained."), output);
        // "> " is the console prompt; it must never appear once the start is refused.
        assertTrue(!output.contains("> "), "no console after a refused start");
        assertTrue(Files.exists(legacy));
    }
}
