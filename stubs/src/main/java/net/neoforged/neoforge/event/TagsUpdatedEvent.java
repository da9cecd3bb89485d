// Stand-in for the host game's net.neoforged.neoforge.event.TagsUpdatedEvent: only the members this project calls.
package net.neoforged.neoforge.event;

public class TagsUpdatedEvent {
    public static class UpdateCause {}
}
