// Stand-in for the host game's net.minecraft.world.item.component.CustomData: only the members this project calls.
package net.minecraft.world.item.component;

public class CustomData {
}
