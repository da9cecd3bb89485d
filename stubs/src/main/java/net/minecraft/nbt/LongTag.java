// Stand-in for the host game's net.minecraft.nbt.LongTag: only the members this project calls.
package net.minecraft.nbt;

public class LongTag {
}
