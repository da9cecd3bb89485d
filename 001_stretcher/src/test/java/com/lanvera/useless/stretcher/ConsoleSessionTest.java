package com.lanvera.useless.stretcher;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import standin.Console;
import standin.Host;

/**
 * Issue 3: a short session through the stand-in console. The doll item's dialogue opens from the server's
 * payload, its buttons go back over the loopback, and the deployed doll and its bond survive a restart.
 */
class ConsoleSessionTest {
    private static String run(Host host, String... lines) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Console console = new Console(host, new PrintStream(bytes, true, StandardCharsets.UTF_8));
        for (String line : lines) console.execute(line);
        return bytes.toString(StandardCharsets.UTF_8);
    }

    private static void assertShows(String output, String expected) {
        assertTrue(output.contains(expected), "expected \"" + expected + "\" in:\n" + output);
    }

    @Test
    void dollDialogueDeployAndPatSurviveARestart() {
        Host host = Host.shared();
        host.player.teleportTo(-10000.5, host.player.getY(), 0.5);

        String opened = run(host, "give two_i_doll", "use", "screen");
        assertShows(opened, "Screen opened: TwoIDialogueScreen");
        assertShows(opened, "widget Button \"gui.useless_stretcher.two_i.deploy\"");
        assertShows(opened, "gui.useless_stretcher.two_i.bond[0]");

        String deployed = run(host, "click gui.useless_stretcher.two_i.deploy", "tick 5", "dump");
        assertShows(deployed, "Screen closed");
        assertShows(deployed, "payload to server useless_stretcher:two_i_deploy");
        assertTrue(deployed.matches("(?s).*entity #\\d+ useless_stretcher:two_i_doll \\S+ at -10000\\.\\d+ .*"), deployed);

        String patted = run(host, "interact two_i_doll", "click gui.useless_stretcher.two_i.pat", "tick", "screen", "close", "dump");
        assertShows(patted, "gui.useless_stretcher.two_i.status.action.patted");
        assertShows(patted, "gui.useless_stretcher.two_i.bond[1]");
        assertShows(patted, "action bar: msg.useless_stretcher.two_i.patted");

        String restarted = run(host, "restart", "dump", "interact two_i_doll", "screen", "close");
        assertShows(restarted, "Server restarted");
        assertTrue(restarted.matches("(?s).*entity #\\d+ useless_stretcher:two_i_doll \\S+ at -10000\\.\\d+ .*"), restarted);
        assertShows(restarted, "gui.useless_stretcher.two_i.bond[1]");
    }
}
