// Stand-in for the host game's net.minecraft.nbt.NbtAccounter: only the members this project calls.
package net.minecraft.nbt;

public class NbtAccounter {
}
