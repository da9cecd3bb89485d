// Stand-in for the host game's net.minecraft.client.Minecraft: only the members this project calls.
package net.minecraft.client;

public class Minecraft {
}
