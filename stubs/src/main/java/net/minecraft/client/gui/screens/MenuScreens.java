// Stand-in for the host game's net.minecraft.client.gui.screens.MenuScreens: only the members this project calls.
package net.minecraft.client.gui.screens;

public class MenuScreens {
}
