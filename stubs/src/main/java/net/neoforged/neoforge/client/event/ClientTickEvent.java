// Stand-in for the host game's net.neoforged.neoforge.client.event.ClientTickEvent: only the members this project calls.
package net.neoforged.neoforge.client.event;

public class ClientTickEvent {
    public static class Post {}
}
