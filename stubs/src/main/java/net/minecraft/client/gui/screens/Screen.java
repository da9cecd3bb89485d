// Stand-in for the host game's net.minecraft.client.gui.screens.Screen: only the members this project calls.
package net.minecraft.client.gui.screens;

public class Screen {
}
