// Stand-in for the host game's net.neoforged.neoforge.client.event.RenderBlockScreenEffectEvent: only the members this project calls.
package net.neoforged.neoforge.client.event;

public class RenderBlockScreenEffectEvent {
    public static class OverlayType {}
}
