// Stand-in for the host game's net.neoforged.neoforge.event.server.ServerStartingEvent: only the members this project calls.
package net.neoforged.neoforge.event.server;

public class ServerStartingEvent {
}
