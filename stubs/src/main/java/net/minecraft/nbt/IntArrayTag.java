// Stand-in for the host game's net.minecraft.nbt.IntArrayTag: only the members this project calls.
package net.minecraft.nbt;

public class IntArrayTag {
}
