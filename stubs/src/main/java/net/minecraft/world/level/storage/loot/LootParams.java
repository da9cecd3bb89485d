// Stand-in for the host game's net.minecraft.world.level.storage.loot.LootParams: only the members this project calls.
package net.minecraft.world.level.storage.loot;

public class LootParams {
    public static class Builder {}
}
