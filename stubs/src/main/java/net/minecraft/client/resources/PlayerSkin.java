// Stand-in for the host game's net.minecraft.client.resources.PlayerSkin: only the members this project calls.
package net.minecraft.client.resources;

public class PlayerSkin {
    public static class Model {}
}
