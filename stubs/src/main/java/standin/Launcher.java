// Stand-in host: the game's entry point. Loads the mods, starts the server with one player and
// reads the player's verbs from standard input until `quit` or the end of input.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

public final class Launcher {
    private Launcher() {
    }

    public static void main(String[] args) throws Exception {
        Host host = new Host(Path.of(args.length > 0 ? args[0] : "run").toAbsolutePath(), System.out);
        host.loadMods();
        host.printRegistries();
        host.startServer();
        MixinReport.print(host.out);
        new Console(host).run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
        host.stopServer();
    }
}
