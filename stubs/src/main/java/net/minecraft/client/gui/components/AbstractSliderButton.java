// Stand-in for the host game's net.minecraft.client.gui.components.AbstractSliderButton: only the members this project calls.
package net.minecraft.client.gui.components;

public class AbstractSliderButton {
}
