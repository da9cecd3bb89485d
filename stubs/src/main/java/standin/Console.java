// Stand-in host: the console that stands in for the player's inputs. One verb a line.
package standin;

import java.io.BufferedReader;
import java.io.IOException;

public final class Console {
    private final Host host;

    public Console(Host host) {
        this.host = host;
    }

    public void run(BufferedReader in) throws IOException {
        for (String line; (line = in.readLine()) != null; ) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            host.out.println("> " + line);
            String verb = line.split("\\s+", 2)[0];
            if (verb.equals("quit")) return;
            host.out.println("Unknown verb: " + verb);
        }
    }
}
