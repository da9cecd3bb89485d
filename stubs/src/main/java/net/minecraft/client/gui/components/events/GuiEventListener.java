// Stand-in for the host game's net.minecraft.client.gui.components.events.GuiEventListener: only the members this project calls.
package net.minecraft.client.gui.components.events;

public class GuiEventListener {
}
