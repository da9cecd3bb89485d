// Stand-in for the host game's net.minecraft.tags.BlockTags: only the members this project calls.
package net.minecraft.tags;

public class BlockTags {
}
