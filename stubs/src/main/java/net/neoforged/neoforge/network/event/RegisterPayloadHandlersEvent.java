// Stand-in for the host game's net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent: only the members this project calls.
package net.neoforged.neoforge.network.event;

public class RegisterPayloadHandlersEvent {
}
