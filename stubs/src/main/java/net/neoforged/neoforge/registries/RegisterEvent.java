// Stand-in for the host game's net.neoforged.neoforge.registries.RegisterEvent: only the members this project calls.
package net.neoforged.neoforge.registries;

public class RegisterEvent {
}
