// Stand-in for the host game's net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent: only the members this project calls.
package net.neoforged.neoforge.event.entity.player;

public class ItemEntityPickupEvent {
    public static class Post {}
    public static class Pre {}
}
