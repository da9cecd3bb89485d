// Stand-in for the host game's net.neoforged.neoforge.event.RegisterCommandsEvent: only the members this project calls.
package net.neoforged.neoforge.event;

public class RegisterCommandsEvent {
}
