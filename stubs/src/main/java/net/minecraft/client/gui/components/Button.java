// Stand-in for the host game's net.minecraft.client.gui.components.Button: only the members this project calls.
package net.minecraft.client.gui.components;

public class Button {
    public static class OnPress {}
}
