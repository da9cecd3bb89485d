// Stand-in for the host game's net.neoforged.neoforge.event.entity.player.AttackEntityEvent: only the members this project calls.
package net.neoforged.neoforge.event.entity.player;

public class AttackEntityEvent {
}
