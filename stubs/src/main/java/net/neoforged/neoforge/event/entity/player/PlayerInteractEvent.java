// Stand-in for the host game's net.neoforged.neoforge.event.entity.player.PlayerInteractEvent: only the members this project calls.
package net.neoforged.neoforge.event.entity.player;

public class PlayerInteractEvent {
    public static class EntityInteract {}
    public static class EntityInteractSpecific {}
    public static class LeftClickBlock {}
    public static class RightClickBlock {}
    public static class RightClickItem {}
}
