// Stand-in for the host game's net.minecraft.core.component.DataComponentType: only the members this project calls.
package net.minecraft.core.component;

public class DataComponentType {
}
