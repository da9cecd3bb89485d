// Stand-in for the host game's net.minecraft.world.level.storage.loot.parameters.LootContextParams: only the members this project calls.
package net.minecraft.world.level.storage.loot.parameters;

public class LootContextParams {
}
