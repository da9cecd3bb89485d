// Stand-in for the host game's net.neoforged.neoforge.client.event.RenderGuiEvent: only the members this project calls.
package net.neoforged.neoforge.client.event;

public class RenderGuiEvent {
    public static class Post {}
}
