// Stand-in for the host game's net.minecraft.client.gui.Font: only the members this project calls.
package net.minecraft.client.gui;

public class Font {
}
