// Stand-in for the host game's net.neoforged.neoforge.client.event.EntityRenderersEvent: only the members this project calls.
package net.neoforged.neoforge.client.event;

public class EntityRenderersEvent {
    public static class AddLayers {}
}
