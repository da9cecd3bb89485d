// Stand-in for the host game's net.neoforged.neoforge.event.server.ServerAboutToStartEvent: only the members this project calls.
package net.neoforged.neoforge.event.server;

public class ServerAboutToStartEvent {
}
