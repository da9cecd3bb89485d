// Stand-in for the host game's net.neoforged.neoforge.client.event.ScreenEvent: only the members this project calls.
package net.neoforged.neoforge.client.event;

public class ScreenEvent {
    public static class Opening {}
}
