// Stand-in for the host game's net.minecraft.core.SectionPos: only the members this project calls.
package net.minecraft.core;

public class SectionPos {
}
