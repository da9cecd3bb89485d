// Stand-in for the host game's net.minecraft.world.item.context.UseOnContext: only the members this project calls.
package net.minecraft.world.item.context;

public class UseOnContext {
}
