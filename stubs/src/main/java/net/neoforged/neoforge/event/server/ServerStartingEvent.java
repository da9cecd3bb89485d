// Stand-in for the host game's net.neoforged.neoforge.event.server.ServerStartingEvent: a server lifecycle step.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStartingEvent extends ServerLifecycleEvent {
    public ServerStartingEvent(MinecraftServer server) {
        super(server);
    }
}
