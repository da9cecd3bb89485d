// Stand-in for the host game's net.neoforged.neoforge.event.server.ServerStartedEvent: only the members this project calls.
package net.neoforged.neoforge.event.server;

public class ServerStartedEvent {
}
