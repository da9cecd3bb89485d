// Stand-in for the host game's net.neoforged.neoforge.server.ServerLifecycleHooks: only the members this project calls.
package net.neoforged.neoforge.server;

public class ServerLifecycleHooks {
}
