// Stand-in for the host game's net.neoforged.neoforge.event.level.LevelEvent: only the members this project calls.
package net.neoforged.neoforge.event.level;

public class LevelEvent {
    public static class Load {}
}
