// Stand-in for the host game's net.neoforged.neoforge.client.event.RecipesUpdatedEvent: only the members this project calls.
package net.neoforged.neoforge.client.event;

public class RecipesUpdatedEvent {
}
