// Stand-in for the host game's net.minecraft.util.profiling.ProfilerFiller: only the members this project calls.
package net.minecraft.util.profiling;

public class ProfilerFiller {
}
