// Stand-in for the host game's net.neoforged.neoforge.event.tick.ServerTickEvent: only the members this project calls.
package net.neoforged.neoforge.event.tick;

public class ServerTickEvent {
    public static class Post {}
    public static class Pre {}
}
