// Stand-in for the host game's net.neoforged.neoforge.event.entity.player.PlayerEvent: only the members this project calls.
package net.neoforged.neoforge.event.entity.player;

public class PlayerEvent {
    public static class Clone {}
    public static class PlayerLoggedInEvent {}
}
