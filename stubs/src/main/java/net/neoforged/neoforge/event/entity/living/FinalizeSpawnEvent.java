// Stand-in for the host game's net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent: only the members this project calls.
package net.neoforged.neoforge.event.entity.living;

public class FinalizeSpawnEvent {
}
